/*
 * Stand-in for the ad SDK's offerwall row builder (obfuscated name b; outside code of an ad service,
 * not rebuilt): builds one row in code, its views under the ids the row adapter (a) looks up:
 * 0 row, 1 thumbnail, 2 play icon, 3 text column with 4 title, 5 schedule and 14 extra line,
 * 6 reward column with 7 reward and 10 participation label, 9 badge, 11 and 12 first-row marks,
 * 13 separator.
 */
package com.igaworks.adpopcorn.activity.a.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.activity.c.g;
import com.igaworks.adpopcorn.cores.common.c;

public class b {
	public static View a(Context context, boolean specialLayout, boolean withBadge, boolean compact) {
		double scale = c.a();
		LinearLayout row = new LinearLayout(context);
		row.setId(0);
		row.setLayoutParams(new AbsListView.LayoutParams(-1, (int) ((compact ? 120 : 160) * scale)));
		add(row, new g(context), 1, (int) (128 * scale), -1);
		add(row, new ImageView(context), 2, -2, -2);
		LinearLayout text = add(row, new LinearLayout(context), 3, 0, -1);
		text.setOrientation(LinearLayout.VERTICAL);
		((LinearLayout.LayoutParams) text.getLayoutParams()).weight = 1;
		add(text, new TextView(context), 4, -1, -2);
		add(text, new TextView(context), 5, -1, -2);
		add(text, new LinearLayout(context), 14, -1, -2);
		LinearLayout reward = add(row, new LinearLayout(context), 6, -2, -1);
		reward.setOrientation(LinearLayout.VERTICAL);
		add(reward, new TextView(context), 7, -2, -2);
		add(reward, new TextView(context), 10, -2, -2);
		add(row, new ImageView(context), 9, -2, -2);
		add(row, new ImageView(context), 11, -2, -2);
		add(row, new ImageView(context), 12, -2, -2);
		add(row, new ImageView(context), 13, 1, -1);
		return row;
	}

	private static <V extends View> V add(ViewGroup parent, V child, int id, int width, int height) {
		child.setId(id);
		parent.addView(child, new LinearLayout.LayoutParams(width, height));
		return child;
	}
}
