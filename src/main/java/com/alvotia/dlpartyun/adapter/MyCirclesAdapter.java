/*
 * Binds a list of Circles posts into RecyclerView rows: author avatar and name, relative time,
 * text that clips to three lines from 140 characters on, a picture grid, an optional link card,
 * the praise names and the comment list. Taps on these views go to an OnCirclesClickListener.
 * Before forwarding, the praise, comment and delete handlers save the row in selectIndex, and
 * where needed the parsed count or the tapped comment's index. The update methods read that saved
 * state to change the post in allCircles and refresh its row, so each one must follow the tap that
 * set it.
 */
package com.alvotia.dlpartyun.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.PersonCircleDatailsActivity;
import com.alvotia.dlpartyun.bean.CircleComments;
import com.alvotia.dlpartyun.bean.CirclePic;
import com.alvotia.dlpartyun.bean.CirclePraise;
import com.alvotia.dlpartyun.bean.Circles;
import com.alvotia.dlpartyun.widget.glide.GlideCircleTransform;
import com.alvotia.dlpartyun.widget.recycleview.OnItemClickListener;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.DateUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;
import com.alvotia.dlpartyun.widget.view.MyGridView;
import com.alvotia.dlpartyun.widget.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class MyCirclesAdapter extends RecyclerView.Adapter<MyCirclesAdapter.ViewHolder> {

    /**
     * Backing list, held by reference from the caller; the update methods change it in place, and
     * getItemCount treats null as empty.
     */
    List<Circles> allCircles;
    /**
     * Used as the Context for image loading and child adapters, and checked against
     * PersonCircleDatailsActivity to decide whether the delete icon shows.
     */
    Context circleFragment;
    /**
     * Row last picked by a praise, comment or delete tap; every update method works on this index.
     */
    int selectIndex;
    private OnItemClickListener mOnItemClickListener;

    /**
     * user_id decides which posts and comments count as the viewer's own, and which praise an
     * un-praise removes. user_name is the name added to the praise list.
     */
    public MyCirclesAdapter(List<Circles> allCircles, String user_id, String user_name,
                            Context circleFragment) {
        this.allCircles = allCircles;
        this.userId = user_id;
        this.userNameStr = user_name;
        this.circleFragment = circleFragment;
    }

    public List<Circles> getAllCircles() {
        return allCircles;
    }

    public void setAllCircles(List<Circles> allCircles) {
        this.allCircles = allCircles;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * Row-tap listener, handed to each holder as it is bound, so a new one reaches rows on their
     * next bind.
     */
    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * 创建 ViewHolder
     */
    @Override
    public MyCirclesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyCirclesAdapter.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycleview_item_circle, parent, false));
    }

    /**
     * Replaces the middle four characters of names that pass StringHelper.isPhoneCDMAValid.
     */
    String secretStr = "****";

    @Override
    public void onBindViewHolder(final MyCirclesAdapter.ViewHolder holder, final int position) {
        holder.setOnItemClickListener(mOnItemClickListener);
        // The shared circles field is overwritten on every bind, so the click handlers below fetch
        // allCircles.get(position) again instead of trusting it.
        circles = allCircles.get(position);
        // The picture, praise and comment lists are read without null checks, so each post must
        // carry non-null lists, possibly empty.
        final List<CirclePic> circlePics = allCircles.get(position).getCirclePics();
        List<CirclePraise> circlePraises = allCircles.get(position).getCirclePraises();
        final List<CircleComments> circleComments = allCircles.get(position).getCircleComments();
        // The delete icon appears only on the viewer's own posts, and never when the context is
        // PersonCircleDatailsActivity.
        if (circles.getUserId().equals(userId)) {
            if (circleFragment instanceof PersonCircleDatailsActivity)
                holder.deleteCircleBtn.setVisibility(View.GONE);
            else
                holder.deleteCircleBtn.setVisibility(View.VISIBLE);
        } else
            holder.deleteCircleBtn.setVisibility(View.GONE);

        if (circleComments.size() > 0) {
            holder.commentLayout.setVisibility(View.VISIBLE);
            // A fresh comment adapter is built per bind; the field keeps only the most recently
            // bound one.
            circleCommentListAdapter = new CircleCommentListAdapter(circleComments, circleFragment);
            holder.commentListView.setAdapter(circleCommentListAdapter);
            circleCommentListAdapter.setOnCircleClickListener(
                    new CircleCommentListAdapter.OnCircleClickListener() {
                        @Override
                        public void onCircleClick(int curPosition) {
                            // Saves the row, the comment index and the parsed count so
                            // updateComments or updateCommentsWidget can act on this post later;
                            // Integer.valueOf throws NumberFormatException if the count string is
                            // not numeric.
                            selectIndex = position;
                            deletePosition = curPosition;
                            circles = allCircles.get(position);
                            commetnNum = Integer.valueOf(circles.getCommentNum());
                            comment = circleComments.get(curPosition);
                            // Tapping one's own comment asks to delete it (type 1 with its
                            // commentId); tapping anyone else's starts a reply to it.
                            if (comment.getFromUserId().equals(userId)) {
                                if (onCirclesClickListener != null) {
                                    onCirclesClickListener.onDelClick(1, circles.getCircleComments()
                                            .get(curPosition).getCommentId());
                                }
                            } else {
                                if (onCirclesClickListener != null)
                                    onCirclesClickListener.onCommentClick(position,
                                            circles.getCircleComments().get(curPosition));
                            }
                        }
                    });

        } else
            holder.commentLayout.setVisibility(View.GONE);

        if (circlePraises.size() > 0) {
            holder.layoutLikes.setVisibility(View.VISIBLE);
            holder.circleImage.setVisibility(View.VISIBLE);
            // Names are joined with ", " and the count follows the last name directly, so praisers
            // A and B give "A, B2人觉得很赞！"; only the last name skips the separator.
            String litext = "";
            for (int i = 0; i < circlePraises.size(); i++) {
                if (i != circlePraises.size() - 1) {
                    String praiserName = circlePraises.get(i).getPraiseUserName();
                    // Names passing the check keep characters 0–2 and 7–10 with secretStr between
                    // them, so an 11-character name shows its first three characters, four
                    // asterisks and its last four.
                    if (StringHelper.isPhoneCDMAValid(praiserName)) {
                        praiserName = praiserName.substring(0, 3) + secretStr + praiserName.substring(7
                                , 11);
                    }
                    litext = litext + praiserName + ", ";
                } else {
                    String praiserName = circlePraises.get(i).getPraiseUserName();
                    if (StringHelper.isPhoneCDMAValid(praiserName)) {
                        praiserName = praiserName.substring(0, 3) + secretStr + praiserName.substring(7
                                , 11);
                    }
                    litext = litext + praiserName;
                }
            }
            litext = litext + "" + circlePraises.size() + "人觉得很赞！";
            holder.praiseListText.setText(litext);
        } else {
            holder.layoutLikes.setVisibility(View.GONE);
            holder.circleImage.setVisibility(View.GONE);
        }

        String logoUri = circles.getUserPhoto();
        Constants.setUserRoundPhoto(circleFragment, holder.userHead, logoUri,
                new GlideCircleTransform(circleFragment));
        // Avatar and name taps report the author's id and the raw, unmasked name, even when the
        // label shows the masked form.
        holder.userHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCirclesClickListener != null) {
                    onCirclesClickListener.onUserClick(v,
                            allCircles.get(position).getUserId(),
                            allCircles.get(position).getUserName());
                }
            }
        });
        String str = circles.getUserName();
        if (StringHelper.isPhoneCDMAValid(circles.getUserName())) {
            str = str.substring(0, 3) + secretStr + str.substring(7, 11);
            holder.userName.setText(str);
        } else {
            holder.userName.setText(str);
        }
        holder.userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCirclesClickListener != null) {
                    onCirclesClickListener.onUserClick(v, allCircles.get(position).getUserId(),
                            allCircles.get(position).getUserName());
                }
            }
        });
        holder.publishTime.setText(DateUtils.friendly_time(circles.getReleaseTime()));
        // One or two pictures use two columns; three or more use three.
        if (circlePics.size() > 0) {
            if (circlePics.size() == 1 || circlePics.size() == 2) {
                holder.picGrid.setNumColumns(2);
            } else if (circlePics.size() >= 3) {
                holder.picGrid.setNumColumns(3);
            }
            holder.picGrid.setVisibility(View.VISIBLE);
            MyImageAdapter imageAdapter = new MyImageAdapter(circlePics, circleFragment, holder.picGrid);
            holder.picGrid.setAdapter(imageAdapter);
            // Picture taps report the tapped index together with the whole picture list.
            imageAdapter.setOnCircleClickListener(new MyImageAdapter.OnCircleClickListener() {

                @Override
                public void onCircleClick(int curPosition) {
                    if (onCirclesClickListener != null) {
                        onCirclesClickListener.onPicClick(curPosition, circlePics);
                    }
                }
            });
        } else {
            holder.picGrid.setVisibility(View.GONE);
        }

        // The link card shows only when the post has a non-empty release URL; its title is parsed
        // as HTML.
        if (StringHelper.isNullOrEmpty(circles.getReleaseUrl())) {
            holder.httpLayout.setVisibility(View.GONE);
        } else {
            holder.httpLayout.setVisibility(View.VISIBLE);
            String linkLogoUri = circles.getLinkPhoto();
            Constants.setHtmlImageUrl(circleFragment, holder.httpLogo, linkLogoUri);
            holder.httpTitle.setText(Html.fromHtml(circles.getLinkTitle()));
            holder.httpLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the post again by position because the shared circles field may belong
                    // to another row by now.
                    circles = allCircles.get(position);
                    if (onCirclesClickListener != null) {
                        onCirclesClickListener.onHttpLink(circles.getReleaseUrl(),
                                circles.getLinkTitle());
                    }
                }
            });
        }
        // Text length picks one of three layouts: 1–139 characters shown in full, 140 or more
        // clipped to three lines with a 查看全文 toggle, empty hidden along with the toggle.
        String conString = circles.getReleaseContent();
        if (conString.equals(""))
            holder.userContent.setVisibility(View.GONE);
        if (conString.length() < 140 && conString.length() > 0) {
            holder.lookMoreText.setVisibility(View.GONE);
            holder.userContent.setVisibility(View.VISIBLE);
            // A recycled holder may still carry a long post's three-line clip.
            holder.userContent.setEllipsize(null);
            holder.userContent.setMinLines(0);
            holder.userContent.setMaxLines(Integer.MAX_VALUE);
            holder.userContent.setText(circles.getReleaseContent());
        } else if (conString.length() >= 140) {
            holder.lookMoreText.setText("查看全文");
            holder.userContent.setEllipsize(TextUtils.TruncateAt.END);
            holder.lookMoreText.setVisibility(View.VISIBLE);
            holder.userContent.setVisibility(View.VISIBLE);
            // setLines fixes the view at exactly three lines, and the end ellipsis marks the cut.
            holder.userContent.setLines(3);
            holder.userContent.setText(circles.getReleaseContent());
            // A new toggle is attached on each bind, so a rebound row starts collapsed.
            holder.lookMoreText.setOnClickListener(new lookOnClickListener(holder, position));
        } else if (conString.length() == 0) {
            holder.userContent.setVisibility(View.GONE);
            holder.lookMoreText.setVisibility(View.GONE);
        }

        // "0" means the viewer has not praised the post and "1" that they have; any other value
        // leaves the button's previous selection from a recycled holder.
        if (circles.getPraiseState().equals("0")) {
            holder.praiseBtn.setSelected(false);
        } else if (circles.getPraiseState().equals("1")) {
            holder.praiseBtn.setSelected(true);
        }
        holder.praiseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the row and the parsed praise count that updatePraiseWidget later steps by
                // one.
                selectIndex = position;
                circles = allCircles.get(position);
                praiseNum = Integer.valueOf(circles.getPraiseNum());
                if (onCirclesClickListener != null) {
                    onCirclesClickListener.onPiarseClick(circles);
                }
            }
        });
        holder.commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the row and the parsed comment count that updateCommentsWidget later
                // raises by one.
                selectIndex = position;
                circles = allCircles.get(position);
                commetnNum = Integer.valueOf(circles.getCommentNum());
                if (onCirclesClickListener != null) {
                    onCirclesClickListener.onCommentClick(position);
                }
            }
        });
        holder.praiseBtn.setText("赞(" + circles.getPraiseNum() + ")");
        holder.commentBtn.setText("评论(" + circles.getCommentNum() + ")");
        holder.deleteCircleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the row is saved, for updateCircles to remove; type 0 marks a post delete,
                // against 1 for a comment.
                selectIndex = position;
                if (onCirclesClickListener != null) {
                    onCirclesClickListener.onDelClick(0,
                            allCircles.get(position).getCircleInfoId());
                }
            }
        });
    }

    /**
     * 获取总条数
     */
    @Override
    public int getItemCount() {
        return allCircles != null ? allCircles.size() : 0;
    }


    /**
     * Holds the row's views; a tap on the whole row reports the holder's current adapter position.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView userHead;
        TextView userName;
        TextView publishTime;
        TextView userContent;
        TextView lookMoreText;
        TextView commentBtn;
        LinearLayout commentLayout;
        MyListView commentListView;
        MyGridView picGrid;
        ImageView deleteCircleBtn;
        LinearLayout httpLayout;
        ImageView httpLogo;
        TextView httpTitle;
        TextView praiseBtn;
        RelativeLayout layoutLikes;
        ImageView circleImage;
        TextView praiseListText;
        OnItemClickListener mOnItemClickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            userHead = (ImageView) itemView.findViewById(R.id.circle_user_head);
            userName = (TextView) itemView.findViewById(R.id.circle_user_name);
            publishTime = (TextView) itemView.findViewById(R.id.circle_user_publish_time);
            userContent = (TextView) itemView.findViewById(R.id.circle_user_content);
            lookMoreText = (TextView) itemView.findViewById(R.id.circle_look_more);
            commentBtn = (TextView) itemView.findViewById(R.id.circle_item_btn_comment);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.circle_layout_comment);
            commentListView = (MyListView) itemView.findViewById(R.id.circle_item_comment_list);
            picGrid = (MyGridView) itemView.findViewById(R.id.circle_gridview_pics);
            deleteCircleBtn = (ImageView) itemView.findViewById(R.id.delete_);
            httpLayout = (LinearLayout) itemView.findViewById(R.id.circle_layout_http);
            httpLogo = (ImageView) itemView.findViewById(R.id.circle_http_logo);
            httpTitle = (TextView) itemView.findViewById(R.id.circle_http_title);
            praiseBtn = (TextView) itemView.findViewById(R.id.circle_item_btn_praise);
            layoutLikes = (RelativeLayout) itemView.findViewById(R.id.layout_likes);
            circleImage = (ImageView) itemView.findViewById(R.id.circle_img);
            praiseListText = (TextView) itemView.findViewById(R.id.circle_item_praise_list);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * Counts parsed at the last praise or comment tap; the update methods step them by one and
     * write them back to the post as strings.
     */
    int commetnNum = 0;
    int praiseNum = 0;
    CircleCommentListAdapter circleCommentListAdapter;
    Circles circles;
    CircleComments comment;
    /**
     * Index within the selected post's comments that updateComments removes.
     */
    int deletePosition = 0;
    /**
     * Id from setCommentSuccessId; while empty, updateCommentsWidget stores "0" as the new
     * comment's id.
     */
    String commentId = "";

    /**
     * Toggles a long post between its full text and the three-line clip; fag is true while
     * expanded.
     */
    private class lookOnClickListener implements View.OnClickListener {
        boolean fag = false;
        ViewHolder holder;

        public lookOnClickListener(ViewHolder holder, int position) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (!fag) {
                // Dropping the ellipsis and leaving single-line mode lifts the three-line cap, so
                // the whole text shows.
                holder.userContent.setEllipsize(null);
                holder.userContent.setSingleLine(false);
                holder.lookMoreText.setText("收起");
                fag = true;
            } else {
                // Restores the same clip that onBindViewHolder sets for long text.
                holder.userContent.setEllipsize(TextUtils.TruncateAt.END);
                holder.userContent.setLines(3);
                holder.lookMoreText.setText("查看全文");
                fag = false;
            }
        }
    }

    /**
     * 点击回调
     */
    public interface OnCirclesClickListener {
        /**
         * Called with the post's release URL first and its link title second.
         */
        void onHttpLink(String uriText, String uri);

        /**
         * item is the tapped picture's index in piclist.
         */
        void onPicClick(int item, List<CirclePic> piclist);

        /**
         * Reply to an existing comment; item is the post's row.
         */
        void onCommentClick(int item, CircleComments comments);

        /**
         * New comment on the post at row item.
         */
        void onCommentClick(int item);

        void onPiarseClick(Circles circles);

        /**
         * Type 0 carries a post's circleInfoId, type 1 a comment's commentId.
         */
        void onDelClick(int type, String detailId);

        void onUserClick(View view, String user_id, String user_name);
    }

    /**
     * While null, the taps that report through this listener do nothing.
     */
    public OnCirclesClickListener onCirclesClickListener = null;

    public void setOnCirclesClickListener(OnCirclesClickListener onCirclesClickListener) {
        this.onCirclesClickListener = onCirclesClickListener;
    }

    String userId;
    String userNameStr;

    /**
     * Call before updateCommentsWidget so the locally added comment carries this id; the value
     * stays until replaced.
     */
    public void setCommentSuccessId(String commentId) {
        this.commentId = commentId;
    }

    /**
     * Flips the viewer's praise on the selected post. Praising adds the viewer's name at the front
     * of the list, and un-praising removes the first entry that carries the viewer's userId. With
     * a saved count of 5, praising stores "6" and state "1".
     */
    public void updatePraiseWidget() {
        List<String> nameList = new ArrayList<>();
        Circles circle = allCircles.get(selectIndex);
        if (circle.getPraiseState().equals("0")) {
            praiseNum++;
            circle.setPraiseState("1");
            circle.setPraiseNum(String.valueOf(praiseNum));
            List<CirclePraise> praises = circle.getCirclePraises();
            CirclePraise cp = new CirclePraise();
            cp.setPraiseUserId(userId);
            cp.setPraiseUserName(userNameStr);
            praises.add(0, cp);
            circle.setCirclePraises(praises);
        } else {
            praiseNum--;
            circle.setPraiseState("0");
            circle.setPraiseNum(String.valueOf(praiseNum));
            List<CirclePraise> praises = circle.getCirclePraises();
            for (int i = 0; i < praises.size(); i++) {
                nameList.add(praises.get(i).getPraiseUserId());
            }
            // nameList mirrors the praise user ids, so indexOf finds the first praise by the
            // viewer.
            int num = nameList.indexOf(userId);
            praises.remove(num);
            circle.setCirclePraises(praises);
        }
        // Removing the post and inserting it back leaves it at selectIndex; notifyItemChanged then
        // rebinds that row.
        allCircles.remove(circle);
        allCircles.add(selectIndex, circle);
        notifyItemChanged(selectIndex);
    }

    /**
     * Appends the viewer's comment, addressed to toUserId and toUserName, to the end of the
     * selected post's list and raises the count saved at the last comment tap by one: a saved 3
     * becomes "4".
     */
    public void updateCommentsWidget(String toUserId, String toUserName, String content) {
        commetnNum++;
        Circles circle = allCircles.get(selectIndex);
        circle.setCommentNum(String.valueOf(commetnNum));
        List<CircleComments> list = circle.getCircleComments();
        CircleComments cComment = new CircleComments();
        cComment.setFromUserId(userId);
        cComment.setFromUserName(userNameStr);
        cComment.setToUserId(toUserId);
        cComment.setToUserName(toUserName);
        if (commentId.equals(""))
            cComment.setCommentId("0");
        else
            cComment.setCommentId(commentId);
        cComment.setFromComment(content);
        list.add(cComment);
        circle.setCircleComments(list);
        // The post is put back at the same index before its row is rebound.
        allCircles.remove(selectIndex);
        allCircles.add(selectIndex, circle);
        notifyItemChanged(selectIndex);
    }

    /**
     * Removes the post picked by the last delete click, animates that row away and rebinds the
     * rows below it, so their click handlers read their new positions.
     */
    public void updateCircles() {
        allCircles.remove(selectIndex);
        notifyItemRemoved(selectIndex);
        // With ten posts and selectIndex 3, nine remain and positions 3 to 8 are rebound.
        notifyItemRangeChanged(selectIndex, allCircles.size() - selectIndex);
    }

    /**
     * Removes the comment at deletePosition from the selected post and lowers the saved count by
     * one, so a saved 4 becomes "3"; it needs a tap on the viewer's own comment to have set
     * selectIndex, deletePosition and commetnNum.
     */
    public void updateComments() {
        commetnNum--;
        Circles circle = allCircles.get(selectIndex);
        circle.setCommentNum(String.valueOf(commetnNum));
        List<CircleComments> list = circle.getCircleComments();
        list.remove(deletePosition);
        circle.setCircleComments(list);
        notifyItemChanged(selectIndex);
    }

}
