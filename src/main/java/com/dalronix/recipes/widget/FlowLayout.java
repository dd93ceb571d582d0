/*
 * Places children left to right and wraps to a new row when the next child, horizontal margins
 * included, would pass the available width. onMeasure adds up row heights and keeps the widest row
 * to size the view unless a dimension is EXACTLY; onLayout regroups the children into lineViews
 * and lineHeights and stacks the rows top to bottom. Both passes use the same break test, but
 * measure compares against the spec width and layout against getWidth().
 */
package com.dalronix.recipes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends LinearLayout {
    private final String TAG = FlowLayout.class.getSimpleName();

    private List<List<View>> lineViews = new ArrayList<>();// 记录所有的行的集合
    private List<Integer> lineHeights = new ArrayList<>();// 记录每一行的Views中最高的一个View的高度

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 得到Measure中的数据
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        // 父布局可能希望自己的大小是确定的
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        // 总高和总宽
        int lineHeight = 0;// 当前行的高度
        int lineWidth = 0;// 当前行的宽度
        int measureWidth = 0;// 最长行的宽度
        int measureHeight = 0;// 所有的总高
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            // 测量
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            // LinearLayout creates LinearLayout.LayoutParams for its children, which is what makes
            // this cast and the margin reads below work.
            LayoutParams lp = (LayoutParams) childView
                    .getLayoutParams();
            //childView的宽高
            int childWidth = childView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = childView.getMeasuredHeight() + lp.topMargin
                    + lp.bottomMargin;
            // Example with width 300 and children 120, 120 and 100 wide, 40, 50 and 30 tall: the
            // first two fit (row width 240, height 50); the third would reach 340, so
            // measureHeight becomes 50 and a new row starts at 100 wide and 30 tall.
            if (lineWidth + childWidth > sizeWidth) {
                // 累加到总宽和高上
                measureWidth = Math.max(measureWidth, Math.max(lineWidth, childWidth));
                lineWidth = childWidth;
                measureHeight += lineHeight;
                lineHeight = childHeight;
            } else {
                //否则累加值lineWidth lineHeight
                lineWidth += childWidth;
                // A row is as tall as its tallest child including vertical margins.
                lineHeight = Math.max(lineHeight, childHeight);
            }
            //如果是最后一个，则将当前的记录的最大宽度和当前lineWidth做比较
            if (i == childCount - 1) {
                // The open row is only added here, on the last child; in the example the result is
                // width max(240, 100) = 240 and height 50 + 30 = 80, and with no children both
                // stay 0.
                measureWidth = Math.max(measureWidth, lineWidth);
                measureHeight += lineHeight;
            }
        }
        // An EXACTLY spec wins outright; for AT_MOST and UNSPECIFIED the computed size is used as
        // is, without clamping to the spec size.
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth
                : measureWidth, modeHeight == MeasureSpec.EXACTLY ? sizeHeight
                : measureHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The row lists are rebuilt on every layout pass, so children added or removed since the
        // last pass are regrouped from scratch.
        lineViews.clear();
        lineHeights.clear();// 清空
        int width = getWidth();

        int lineHeight = 0;
        int lineWidth = 0;
        List<View> lineView = new ArrayList<>();//用来保存当前行的views
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) childView
                    .getLayoutParams();
            // A first child wider than the whole layout triggers the break below while the current
            // row is still empty, which records an empty row of height 0 before it.
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();
            //当前行的宽度加上childView的宽度超过布局宽度时换行
            if (lineWidth + lp.leftMargin + lp.rightMargin + childWidth > width) {
                // 换行
                lineHeights.add(lineHeight);//记录每一行的高度
                lineViews.add(lineView);
                lineWidth = 0;// 重置我们的行宽
                // The new row's height is seeded here and maxed below with the same value, so it
                // equals this child's height plus vertical margins.
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;// 重置我们的行高
                lineView = new ArrayList<>();//新的一行
            }
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin
                    + lp.bottomMargin);
            lineView.add(childView);//保存当前行的View
        }
        // Saves the row still open after the loop; with no children this adds one empty row that
        // the loop below passes over.
        lineHeights.add(lineHeight);
        lineViews.add(lineView);//保存最后一行的View

        //开始layout
        int left = 0;
        int top = 0;

        int listCount = lineViews.size();

        for (int i = 0; i < listCount; i++) {
            List<View> lineViewlist = lineViews.get(i);
            lineHeight = lineHeights.get(i);

            left = 0;//每一行从最左边开始
            for (int j = 0; j < lineViewlist.size(); j++) {
                View view = lineViewlist.get(j);
                // GONE children are skipped only here; their measured sizes and margins still took
                // part in the row breaks above and in onMeasure.
                if (view.getVisibility() == View.GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) view
                        .getLayoutParams();

                // Positions start at 0 and ignore this layout's padding; each child sits inside
                // its slot offset by its left and top margins.
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + view.getMeasuredWidth();
                int bc = tc + view.getMeasuredHeight();
                view.layout(lc, tc, rc, bc);
                left += view.getMeasuredWidth() + lp.rightMargin
                        + lp.leftMargin;
            }
            // Each row advances by its tallest child including margins, so shorter children stay
            // at the top of their row.
            top += lineHeight;
        }
    }
}
