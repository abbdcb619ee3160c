package com.alvotia.dlpartyun;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
	public static final class permission {
		/**
		 * 自定义权限
		 */
		public static final String JPUSH_MESSAGE = "com.alvotia.dlpartyun.permission.JPUSH_MESSAGE";
		/**
		 * 自定义权限
		 */
		public static final String KUBI_MESSAGE = "com.alvotia.dlpartyun.permission.KUBI_MESSAGE";
	}
}
