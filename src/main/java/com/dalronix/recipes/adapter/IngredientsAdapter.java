/*
 * Lays out ingredient strings in rows, with strings over 19 characters on a row of their own and
 * shorter ones paired two to a row. The first leftCount rows are type 0 and hold short pairs; the
 * rows after them are type 1 and hold one long string each. Example: 5 short and 2 long give
 * leftCount 3 and 5 rows. Row 2 shows short[4] with an empty right side, and rows 3 and 4 show
 * long[0] and long[1]. Rows alternate between two background colours by position parity.
 */
package com.dalronix.recipes.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.R;

import java.util.ArrayList;

public class IngredientsAdapter extends RecyclerView.Adapter {
     
     private Activity activity;
     private ArrayList< String > longItems;
     private ArrayList< String > shortItems;
     
     private int leftCount;
     private int totalCount;

     public IngredientsAdapter(Activity act, ArrayList< String > all_items) {
          activity = act;
          shortItems = new ArrayList< String >();
          longItems = new ArrayList< String >();

          // A null list gives no rows.
          int size = all_items == null ? 0 : all_items.size();
          String str;
          for (int i = 0; i < size; i++){
               str = all_items.get(i);
               // Strings of exactly 19 characters still count as short.
               if (str.length() > 19) {
                    longItems.add(str);
               } else {
                    shortItems.add(str);
               }
          }

          int longSize = longItems.size();
          int shortSize = shortItems.size();
          // Rounds half the short count up: 5 short strings need 3 rows, and 4 need 2.
          leftCount = shortSize == 0 ? 0 : (shortSize/2 + shortSize%2);
          totalCount = longSize + leftCount;
     }
     
     @Override
     public int getItemViewType(int position) {
          return position < leftCount ? 0 : 1;
     }

     @Override
     public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
          // Both row types use one layout; bind shows or hides the right column by type.
          return new IngredientHolder(LayoutInflater.from(activity).inflate(
                  R.layout.ingredients_dialog_item_hold_layout, parent,
                  false));
     }

     @Override
     public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
          String str1 = "";
          String str2 = "";
          int type = getItemViewType(position);
          if (type == 0) {
               // Row n shows short items 2n and 2n+1; the right side stays empty when 2n is the
               // last index.
               int i = 2 * position;
               str1 = shortItems.get(i);
               if (i + 1 < shortItems.size()) {
                    str2 = shortItems.get(i + 1);
               }
          } else if (type == 1) {
               // Long rows start after the paired rows, so row leftCount shows long[0].
               str1 = longItems.get(position - leftCount);
          }
          ((IngredientHolder) holder).bind(str1, str2, position, type);
     }

     @Override
     public int getItemCount() {
          return totalCount;
     }

     private class IngredientHolder extends RecyclerView.ViewHolder {

          private View background;
          private TextView leftText;
          private TextView rightText;

          public IngredientHolder(View itemView) {
               super(itemView);
               background = ViewFinder.findView(itemView,
                       R.id.ingredients_hold_item_background_view);
               leftText = (TextView) ViewFinder.findView(itemView,
                       R.id.ingredients_hold_left_item_text_view);
               rightText = (TextView) ViewFinder.findView(itemView,
                       R.id.ingredients_hold_right_item_text_view);
          }

          public void bind(String left, String right, int pos, int type) {
               // Even rows use one colour resource and odd rows white.
               int c = activity.getResources().getColor(
                       (pos % 2 == 0) ? R.color.color_fffafafa
                               : android.R.color.white);
               background.setBackgroundColor(c);
               // The right text is hidden first and shown again only for paired rows, because a
               // reused holder may have shown a pair before.
               rightText.setVisibility(View.GONE);
               if (type == 0) {
                    rightText.setText(right);
                    rightText.setVisibility(View.VISIBLE);
               }
               leftText.setText(left);
          }
     }
}
