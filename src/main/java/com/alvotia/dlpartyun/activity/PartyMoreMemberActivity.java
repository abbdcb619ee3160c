/*
 * Shows, in a grid, the member list passed in the extras under partyMemberList, and opens
 * PersonDetailActivity for a tapped member with that member's fields and flag 3. The tapped
 * position is kept in selectIndex. When the screen resumes, friend flags set elsewhere then update
 * that member's relation to "1" or "0". onResume and onPause also bracket a page-view record with
 * MobclickAgent.
 */
package com.alvotia.dlpartyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.adapter.BranchMoreMembersAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.BranchMembers;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class PartyMoreMemberActivity extends BaseActivity {

    private GridView partyMoreMemberGridView;
    private BranchMoreMembersAdapter adapter;
    /**
     * Replaced by the list from the extras when extras exist; otherwise it stays empty.
     */
    private List<BranchMembers> partyMemberList = new ArrayList<BranchMembers>();
    private BranchMembers partyMember = new BranchMembers();
    private String userId = "";
    /**
     * Position of the last tapped member, read in onResume to apply a friend change; it is 0 until
     * the first tap.
     */
    int selectIndex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_more_members);
        userId = getStringSharePreferences("settings", "userid");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Unchecked cast: the extra must hold a List of BranchMembers.
            partyMemberList = (List<BranchMembers>) bundle.getSerializable("partyMemberList");
        }
        initTopBar();
        initView();
    }

    private void initView() {
        partyMoreMemberGridView = (GridView) findViewById(R.id.members_gridview);
        // The adapter is built on the same list object that onResume later edits in place.
        adapter = new BranchMoreMembersAdapter(partyMemberList, this);
        partyMoreMemberGridView.setAdapter(adapter);
        partyMoreMemberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembered so the outcome of the detail screen can be applied to this member
                // when the screen resumes.
                selectIndex = position;
                Intent intent = new Intent(PartyMoreMemberActivity.this, PersonDetailActivity.class);
                intent.putExtra("flag", 3);
                intent.putExtra("userId", partyMemberList.get(position).getPartymemberId());
                intent.putExtra("userName", partyMemberList.get(position).getPartymemberName());
                intent.putExtra("userSex", partyMemberList.get(position).getPartymemberSex());
                intent.putExtra("userPhoto", partyMemberList.get(position).getPartymemberPhoto());
                intent.putExtra("userAddress", partyMemberList.get(position).getPartymemberAddress());
                intent.putExtra("userBirthday", partyMemberList.get(position).getPartymemberBirthday());
                intent.putExtra("userPhone", partyMemberList.get(position).getPartymemberPhone());
                intent.putExtra("userFriendShip", partyMemberList.get(position).getPartymemberRelation());
                intent.putExtra("partyName", partyMemberList.get(position).getPartyName());
                intent.putExtra("deptName", partyMemberList.get(position).getDeptName());
                intent.putExtra("townNames",partyMemberList.get(position).getTownNames());
                startActivity(intent);
            }
        });
    }

    private void initTopBar() {
        TextView tv = (TextView) findViewById(R.id.public_topTv);
        tv.setText("更多成员");
    }
    public  void  finishActivity(View v){
        finishactivity();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // addSuccessFriend sets the relation to "1" and deleteFriend sets it to "0". Each flag is
        // reset before it is applied, so it takes effect once. If both are set, deleteFriend runs
        // second and its "0" is what remains.
        if (Constants.addSuccessFriend){
            Constants.addSuccessFriend = false;
            BranchMembers friend = partyMemberList.get(selectIndex);
            friend.setPartymemberRelation("1");
            // Removing and re-inserting puts the same object back at the same index, so the list
            // order is unchanged.
            partyMemberList.remove(selectIndex);
            partyMemberList.add(selectIndex,friend);
        }
        if(Constants.deleteFriend){
            Constants.deleteFriend = false;
            BranchMembers friend = partyMemberList.get(selectIndex);
            friend.setPartymemberRelation("0");
            partyMemberList.remove(selectIndex);
            partyMemberList.add(selectIndex,friend);
        }
        // This page start pairs with the page end in onPause under the same page name.
        MobclickAgent.onPageStart("更多成员");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("更多成员");
        MobclickAgent.onPause(this);
    }
}
