package com.alvotia.dlpartyun.bean;

import java.io.Serializable;

/**
 * 
* @className:Subtasks  
* @packageName:com.alvotia.dlpartyun.bean
* @description:学习计划的子任务，经extra "taskList"传给课件列表
 */
public class Subtasks implements Serializable {
}
