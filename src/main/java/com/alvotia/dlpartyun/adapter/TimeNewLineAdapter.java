/*
 * Binds a vertical timeline of courseware rows. Each row's node shows its 1-based number, along
 * with the title, thumbs-up count, average rating, learning count, a completed-task badge and,
 * when voting applies, a vote count. getView stores the row's Viewholder in the holder field, and
 * createTimeInfo then writes through that field, so createTimeInfo must only run after getView has
 * assigned it for the current row. The row at selectedPosition, set by setP, has its node, title
 * and number put in the selected state, and every other row is reset so recycled views lose an old
 * selection.
 */
package com.alvotia.dlpartyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.Courseware;
import com.alvotia.dlpartyun.bean.Subtasks;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class TimeNewLineAdapter extends BaseAdapter {

    List<Courseware> coursewareList;
    LayoutInflater inflater = null;
    private List<Subtasks> taskList = new ArrayList<>();
    private Context context;
    /**
     * -1 selects no row, since list positions start at 0.
     */
    int selectedPosition = -1;

    /**
     * Shared between getView and createTimeInfo rather than passed as an argument; both run on the
     * same call path for one row at a time.
     */
    Viewholder holder = null;

    public TimeNewLineAdapter(Context context, List<Courseware> infos) {
        this.context = context;
        this.coursewareList = infos;
        inflater = LayoutInflater.from(context);
    }

    public void setTaskList(List<Subtasks> taskList) {
        this.taskList = taskList;
    }

    @Override
    public int getCount() {
        return coursewareList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only stores the index; the list redraws the highlight once the caller calls
     * notifyDataSetChanged.
     */
    public void setP(int p) {
        selectedPosition = p;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new Viewholder();
            convertView = inflater.inflate(R.layout.timeline_main, null);
            holder.data = (TextView) convertView.findViewById(R.id.date);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.summary = (TextView) convertView.findViewById(R.id.summary);
            holder.vote = (TextView) convertView.findViewById(R.id.vote);
            holder.totalLearningNum = (TextView) convertView.findViewById(R.id.totalLearningNum);
            holder.top = convertView.findViewById(R.id.top);
            holder.bottom = convertView.findViewById(R.id.bottom);
            holder.node = (ImageView) convertView.findViewById(R.id.node);
            holder.iv_task_completed = (ImageView) convertView.findViewById(R.id.iv_task_completed);
            holder.course_comment_level = (RatingBar) convertView.findViewById(R.id.course_comment_level);
            convertView.setTag(holder);
        } else {
            holder = (Viewholder) convertView.getTag();
        }

        Courseware courseware = coursewareList.get(position);
        // The node's tag carries the courseware's getPostion value as an Integer, and a value of 0
        // makes createTimeInfo hide the top line segment.
        holder.node.setTag(Integer.valueOf(courseware.getPostion()));
        if (holder.node.getTag().equals(Integer.valueOf(0))) {
            // The date text is position + 1 and is never empty, so createTimeInfo never hides the
            // node when called from here; isLast is false in both calls, so the bottom segment
            // keeps its visibility.
            createTimeInfo(true, false, (position + 1) + "",
                    coursewareList.get(position).getCoursewareName(), coursewareList.get(position).getTotalThumbupNum(),
                    coursewareList.get(position).getTotalRatting(), coursewareList.get(position).getTotalLearningNum());
        } else {
            createTimeInfo(false, false, (position + 1) + "",
                    coursewareList.get(position).getCoursewareName(), coursewareList.get(position).getTotalThumbupNum(),
                    coursewareList.get(position).getTotalRatting(), coursewareList.get(position).getTotalLearningNum());
        }

        if (selectedPosition == position) {
            holder.node.setSelected(true);
            holder.title.setSelected(true);
            holder.data.setSelected(true);
        } else {
            holder.node.setSelected(false);
            holder.title.setSelected(false);
            holder.data.setSelected(false);
        }
        // This runs after createTimeInfo and decides the top segment by list position alone: for
        // position 2 with getPostion 0, createTimeInfo hides the segment and this line shows it
        // again.
        if (position == 0) {
            holder.top.setVisibility(View.INVISIBLE);
        } else {
            holder.top.setVisibility(View.VISIBLE);
        }
        // Only the exact string "1" shows the completion badge; null, empty or any other value
        // hides it with GONE.
        String taskisComplete = coursewareList.get(position).getTaskisComplete();
        if (!StringHelper.isNullOrEmpty(taskisComplete)) {
            if ("1".equals(taskisComplete)) {
                holder.iv_task_completed.setVisibility(View.VISIBLE);
            } else {
                holder.iv_task_completed.setVisibility(View.GONE);
            }
        } else {
            holder.iv_task_completed.setVisibility(View.GONE);
        }

        String isVote = coursewareList.get(position).getIfVote();
        String voteTotal = coursewareList.get(position).getVoteTotal();
        // Voting rows show the total, with an empty voteTotal shown as 0; other rows hide the vote
        // text entirely.
        if (!StringHelper.isNullOrEmpty(isVote) && "1".equals(isVote)) {
            holder.vote.setVisibility(View.VISIBLE);
            holder.vote.setText("已获投票" + (StringHelper.isNullOrEmpty(voteTotal) ? "0" : voteTotal) + "张");
        } else {
            holder.vote.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 设置左侧时间轴信息
     *
     * @param isTop  是否是第一条数据，第一条数据的上方线段不显示
     * @param isLast 是否是最后一条数据，时间轴低端的线段不显示
     * @param date   时间轴节点需要显示的内容，
     *               当传过来的数据为空时则不显示节点
     */
    private void createTimeInfo(boolean isTop, boolean isLast, String date, String title, String completeCount,
                                String averageStarCount, String studyCount) {
        holder.data
                .setText(date);
        boolean isCircleFill;
        if (date == null || date.equals("")) {
            // 日期为空时不显示节点
            isCircleFill = false;
        } else {
            isCircleFill = true;
        }
        if (!isCircleFill) { // 隐藏节点
            holder.node.setVisibility(View.INVISIBLE);
        }
        if (isTop) { // 第一条数据项
            //顶部线段不可见
            holder.top
                    .findViewById(R.id.top)
                    .setVisibility(View.INVISIBLE);
        }
        if (isLast) { // 最后一条数据项
            //底部线段不可见
            holder.bottom
                    .findViewById(R.id.bottom)
                    .setVisibility(View.INVISIBLE);
        }
        holder.title.setText(title);

        // An empty like count is shown as 0, and summary is made visible in both cases.
        if (StringHelper.isNullOrEmpty(completeCount)) {
            holder.summary
                    .setVisibility(View.VISIBLE);
            holder.summary
                    .setText("已被赞0次");
        } else {
            holder.summary
                    .setVisibility(View.VISIBLE);
            holder.summary
                    .setText("已被赞"+completeCount+"次");
        }
        if (StringHelper.isNullOrEmpty(averageStarCount)) {
            holder.course_comment_level.setRating(0f);
        } else {
            // averageStarCount must parse as a float: "4.5" gives four and a half stars, and a
            // non-numeric string throws NumberFormatException.
            holder.course_comment_level.setRating(Float.parseFloat(averageStarCount));
        }
        // An empty study count leaves the text blank but does not hide the view.
        holder.totalLearningNum.setText(StringHelper.isNullOrEmpty(studyCount) ? "" : "已被学习" + studyCount + "次");
    }

    class Viewholder {
        TextView data, title, summary, vote, totalLearningNum;
        View top, bottom;
        ImageView node, iv_task_completed;
        RatingBar course_comment_level;
    }
}
