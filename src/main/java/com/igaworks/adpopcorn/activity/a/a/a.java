package com.igaworks.adpopcorn.activity.a.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.activity.c.g;
import com.igaworks.adpopcorn.cores.b_2;
import com.igaworks.adpopcorn.cores.common.c;
import com.igaworks.adpopcorn.cores.common.f;
import com.igaworks.adpopcorn.cores.common.i;
import com.igaworks.adpopcorn.cores.model.d;
import com.igaworks.adpopcorn.style.APCustomOfferwallLayout;
import com.igaworks.util.RecycleUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class a extends BaseAdapter {

	private Context a_4;
	private boolean l;
	private List b_3;
	private double i_2;
	private double j;
	private f c_3;
	private GradientDrawable e;
	private GradientDrawable d_3;
	private GradientDrawable f;
	private GradientDrawable g;
	private boolean k;
	private List h = new ArrayList();

	public a(Context context, List items, f labels, boolean hasSpecialLayout, boolean isCompact) {
		this.a_4 = context;
		this.l = isCompact;
		this.b_3 = items;
		this.c_3 = labels;
		this.k = hasSpecialLayout;
		this.i_2 = c.a();
		this.j = c.b();
		
		int white = -1;
		e = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{white, white});
		e.setShape(GradientDrawable.RECTANGLE);
		e.setCornerRadius((int)(20 * i_2));
		e.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		e.setStroke(2, Color.parseColor(com.igaworks.adpopcorn.style.a.a().c("REWARD_VIEW_LINE_COLOR")));
		d_3 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{com.igaworks.adpopcorn.style.a.a().a("REWARD_VIEW_LINE_COLOR"), com.igaworks.adpopcorn.style.a.a().a("REWARD_VIEW_LINE_COLOR")});
		d_3.setShape(GradientDrawable.RECTANGLE);
		d_3.setCornerRadius((int)(20 * i_2));
		d_3.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		d_3.setStroke(2, Color.parseColor(com.igaworks.adpopcorn.style.a.a().c("REWARD_VIEW_LINE_COLOR")));
		f = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[2]);
		f.setShape(GradientDrawable.RECTANGLE);
		f.setCornerRadius((int)(20 * j));
		f.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		f.setStroke(1, Color.parseColor(com.igaworks.adpopcorn.style.a.a().c("COMING_SOON_BADGE_LINE_COLOR")));
		g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[2]);
		g.setShape(GradientDrawable.RECTANGLE);
		g.setCornerRadius((int)(20 * i_2));
		g.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		g.setStroke(2, Color.parseColor(com.igaworks.adpopcorn.style.a.a().c("REWARD_VIEW_LINE_COLOR")));
	}

	// Recycles every view handed out by this adapter and drops the references.
	public void a() {
		try {
			if (this.h != null) {
				Iterator iterator = this.h.iterator();
		
				while(iterator.hasNext()) {
					WeakReference viewRef = (WeakReference)iterator.next();
					// The references are weak, so a view already collected yields null here.
					RecycleUtils.recursiveRecycle((View)viewRef.get());
				}
				
				this.h.clear();
				// Any exception in recycling is swallowed, and h stays non-null if it occurs
				// before this line.
				this.h = null;
			}
		} catch (Exception ignored) {
		}

	}
	
	@Override
	public int getCount() {
		if(this.b_3 == null) {
			return 0;
		} else {
			return this.b_3.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Always null, and getItemId always 0, so callers must read items from the list
		// themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Throws if the list is null even though getCount reports 0 then; the list view does not
		// call getView when the count is 0.
		d model = (d)this.b_3.get(position);
		String thumbnailUrl = model.b();
		String title = model.e();
		String reward = model.l();
		int participationTypeId = model.i();
		String campaignKey = model.c();
		int badgeType = model.o();
		int rewardTvTextColor = i.b(participationTypeId);
		int participationTypeBackgroundColor = i.a(participationTypeId);
		String partiType = i.a(this.c_3, participationTypeId);
		boolean isComingSoon = model.p();
		int comingSoonTimingType = model.q();
		String schedule = model.r();
		// Built fresh per row because its colour depends on the participation type; the shared
		// drawables only use style colours.
		GradientDrawable partiTypeBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{participationTypeBackgroundColor, participationTypeBackgroundColor});
		partiTypeBackground.setShape(GradientDrawable.RECTANGLE);
		partiTypeBackground.setCornerRadius((int)(18 * j));
		partiTypeBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		partiTypeBackground.setStroke(1, Color.parseColor("#ffffff"));
		// A layoutResId of 0 selects the built-in layout with fixed child ids; otherwise the
		// custom layout is inflated and each child is bound only when its id is non-zero.
		if(APCustomOfferwallLayout.layoutResId == 0) {
			a_2 viewHolder;
			View view;
			if(convertView == null) {
				viewHolder = new a_2();
				view = b.a(this.a_4, this.k, true, this.l);
				// These ids must match those assigned by b.a; id 8 is never looked up.
				viewHolder.b = (LinearLayout)view.findViewById(0);
				viewHolder.d = (g)view.findViewById(1);
				viewHolder.e = (ImageView)view.findViewById(2);
				viewHolder.f = (LinearLayout)view.findViewById(3);
				viewHolder.g = (TextView)view.findViewById(4);
				viewHolder.h = (TextView)view.findViewById(5);
				viewHolder.i = (LinearLayout)view.findViewById(6);
				viewHolder.j = (TextView)view.findViewById(7);
				viewHolder.l = (ImageView)view.findViewById(9);
				viewHolder.m = (TextView)view.findViewById(10);
				viewHolder.p = (ImageView)view.findViewById(11);
				viewHolder.q = (ImageView)view.findViewById(12);
				viewHolder.o = (ImageView)view.findViewById(13);
				viewHolder.k = (LinearLayout)view.findViewById(14);
				// Records the position the holder was created for; it is not updated when the view
				// is recycled.
				viewHolder.a = position;
				view.setTag(viewHolder);
			} else {
				viewHolder = (a_2)convertView.getTag();
				view = convertView;
			}
			
			int titleTextSize = 27;
			int rewardValueTextSize = 28;
			int buttonTextSize = 23;
			int schdulbButtonTextSize = 21;
			// Button and schedule text shrink by 3 and 4 when c.a() exceeds c.c(), e.g. 23 to 20
			// and 21 to 17.
			if(c.a() > c.c()) {
				buttonTextSize -= 3;
				schdulbButtonTextSize -= 4;
			}
			
			// The p image shows only on the first row, only when the model's h() flag is set and
			// the special layout is off; every branch sets both p and q so a recycled view never
			// keeps an old state.
			if(position == 0) {
				if(model.h() && !this.k) {
					viewHolder.p.setVisibility(View.VISIBLE);
					viewHolder.q.setVisibility(View.GONE);
				} else {
					viewHolder.p.setVisibility(View.GONE);
					viewHolder.q.setVisibility(View.GONE);
				}
			} else {
				viewHolder.p.setVisibility(View.GONE);
				viewHolder.q.setVisibility(View.GONE);
			}
			
			viewHolder.f.setBackgroundColor(0);
			if(isComingSoon) {
				viewHolder.b.setBackgroundColor(Color.parseColor("#1a000000"));
			} else {
				viewHolder.b.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			
			boolean isParti = false;
			String partiTitle = "";
			// Types 16, 26 and 27 get the play icon.
			if(participationTypeId == 16 || participationTypeId == 26 || participationTypeId == 27) {
				viewHolder.e.setVisibility(View.VISIBLE);
				com.igaworks.adpopcorn.cores.a_2.a(this.a_4, "igaworks/adpopcorn/res/ic_play.png", viewHolder.e, false);
			} else {
				viewHolder.e.setVisibility(View.GONE);
			}
			
			// Types 7, 23 and 25 read a stored per-campaign participation flag; when set, the
			// reward slot shows a participated label instead of the reward.
			if(participationTypeId == 7 || participationTypeId == 23) {
				isParti = b_2.a().a(this.a_4, "participateFlag", campaignKey, false);
				if(isParti) {
					partiTitle = this.c_3.J;
				}
			}
			
			if(participationTypeId == 25) {
				isParti = b_2.a().a(this.a_4, "participateFlag", campaignKey, false);
				if(isParti) {
					partiTitle = this.c_3.be;
				}
			}
			
			if(isParti) {
				i.a(viewHolder.j, " " + partiTitle + " ", rewardValueTextSize, 0, Color.parseColor(com.igaworks.adpopcorn.style.a.a().c("REWARD_VIEW_CHECKED_TEXT_COLOR")), null, 0, 0, TextUtils.TruncateAt.END, true, this.j);
				viewHolder.j.setBackgroundDrawable(this.d_3);
			} else {
				if(reward != null && reward.length() != 0) {
					int rewardTextSize = 28;
					// Longer rewards use smaller text: 9 or more characters gives 20, 7 or 8 gives
					// 24, otherwise 28.
					if(reward != null && reward.length() >= 9) {
						rewardTextSize = 20;
					} else if(reward != null && reward.length() >= 7) {
						rewardTextSize = 24;
					}
					
					i.a(viewHolder.j, reward, rewardTextSize, 0, Color.parseColor(com.igaworks.adpopcorn.style.a.a().c("REWARD_VIEW_TEXT_COLOR")), null, 0, 0, TextUtils.TruncateAt.END, true, this.j);
					viewHolder.j.setBackgroundDrawable(this.e);
				} else {
					// An empty reward gets no background, so no empty outlined box is drawn.
					i.a(viewHolder.j, "", 24, 0, Color.parseColor(com.igaworks.adpopcorn.style.a.a().c("REWARD_VIEW_CHECKED_TEXT_COLOR")), null, 0, 1, TextUtils.TruncateAt.END, true, this.j);
					viewHolder.j.setBackgroundDrawable(null);
				}
			}
			
			i.a(viewHolder.g, title, titleTextSize, 0, Color.parseColor("#495057"), null, 0, 2, TextUtils.TruncateAt.END, true, this.j);
			if(!isComingSoon) {
				i.a(viewHolder.m, partiType, 23, 0, rewardTvTextColor, null, 0, 1, TextUtils.TruncateAt.END, false, this.j);
				// A participation label over 9 characters is resized to 18 scaled by j, converted
				// to int before use.
				if(partiType != null && partiType.length() > 9) {
					viewHolder.m.setTextSize(0, (float)((int)(j * 18.0D)));
				}
				
				viewHolder.m.setBackgroundDrawable(partiTypeBackground);
				viewHolder.h.setVisibility(View.GONE);
				viewHolder.o.setBackgroundColor(Color.parseColor("#eeeeee"));
				viewHolder.d.clearColorFilter();
			} else {
				if(comingSoonTimingType == 1) {
					i.a(viewHolder.m, this.c_3.bg, buttonTextSize, 0, Color.parseColor(com.igaworks.adpopcorn.style.a.a().c("COMING_SOON_BADGE_TEXT_COLOR")), null, 0, 1, TextUtils.TruncateAt.END, false, this.j);
				} else {
					i.a(viewHolder.m, this.c_3.bh, buttonTextSize, 0, Color.parseColor(com.igaworks.adpopcorn.style.a.a().c("COMING_SOON_BADGE_TEXT_COLOR")), null, 0, 1, TextUtils.TruncateAt.END, false, this.j);
				}
				
				i.a(viewHolder.h, schedule, schdulbButtonTextSize, 0, Color.parseColor(com.igaworks.adpopcorn.style.a.a().c("COMING_SOON_BADGE_TEXT_COLOR")), null, 0, 2, TextUtils.TruncateAt.END, false, this.j);
				viewHolder.m.setBackgroundDrawable(this.f);
				viewHolder.h.setVisibility(View.VISIBLE);
				viewHolder.j.setBackgroundDrawable(this.g);
				viewHolder.o.setBackgroundColor(Color.parseColor("#ffffff"));
				// A translucent black filter dims the thumbnail of coming-soon campaigns; the
				// other branch clears it because rows are recycled.
				viewHolder.d.setColorFilter(436207616, PorterDuff.Mode.SRC_ATOP);
			}
			
			// Badge types 1, 2 and 3 pick an image; any other value hides the badge.
			if(badgeType == 1) {
				viewHolder.l.setVisibility(View.VISIBLE);
				com.igaworks.adpopcorn.cores.a_2.a(this.a_4, "igaworks/adpopcorn/res/badge_new.png", viewHolder.l, false);
			} else if(badgeType == 2) {
				viewHolder.l.setVisibility(View.VISIBLE);
				com.igaworks.adpopcorn.cores.a_2.a(this.a_4, "igaworks/adpopcorn/res/badge_hot.png", viewHolder.l, false);
			} else if(badgeType == 3) {
				viewHolder.l.setVisibility(View.VISIBLE);
				com.igaworks.adpopcorn.cores.a_2.a(this.a_4, "igaworks/adpopcorn/res/badge_end.png", viewHolder.l, false);
			} else {
				viewHolder.l.setVisibility(View.GONE);
			}
			
			// The thumbnail URL is stored as the tag before loading, so the view carries the URL
			// it was last asked to show.
			viewHolder.d.setTag(thumbnailUrl);
			com.igaworks.adpopcorn.cores.common.d.a(this.a_4, thumbnailUrl, viewHolder.d, (int)(i_2 * 128.0D), (int)(i_2 * 128.0D), null);
			// Every returned view is added, recycled ones included, so the same view can appear
			// many times until a() clears the list.
			this.h.add(new WeakReference(view));
			return view;
		} else {
			View view;
			a_2 viewHolder;
			if(convertView == null) {
				viewHolder = new a_2();
				LayoutInflater inflater = (LayoutInflater)this.a_4.getSystemService("layout_inflater");
				view = inflater.inflate(APCustomOfferwallLayout.layoutResId, parent, false);
				if(APCustomOfferwallLayout.backgroundLayoutResId != 0) {
					viewHolder.b = (LinearLayout)view.findViewById(APCustomOfferwallLayout.backgroundLayoutResId);
				}
				
				if(APCustomOfferwallLayout.campaignIconIvResId != 0) {
					viewHolder.c = (ImageView)view.findViewById(APCustomOfferwallLayout.campaignIconIvResId);
				}
				
				if(APCustomOfferwallLayout.videoIconIvResId != 0) {
					viewHolder.e = (ImageView)view.findViewById(APCustomOfferwallLayout.videoIconIvResId);
				}
				
				if(APCustomOfferwallLayout.titleTvResId != 0) {
					viewHolder.g = (TextView)view.findViewById(APCustomOfferwallLayout.titleTvResId);
				}
				
				if(APCustomOfferwallLayout.scheduleTvResId != 0) {
					viewHolder.h = (TextView)view.findViewById(APCustomOfferwallLayout.scheduleTvResId);
				}
				
				if(APCustomOfferwallLayout.rewardTvResId != 0) {
					viewHolder.j = (TextView)view.findViewById(APCustomOfferwallLayout.rewardTvResId);
				}
				
				if(APCustomOfferwallLayout.badgeIconIvResId != 0) {
					viewHolder.l = (ImageView)view.findViewById(APCustomOfferwallLayout.badgeIconIvResId);
				}
				
				if(APCustomOfferwallLayout.partiTypeTvResId != 0) {
					viewHolder.m = (TextView)view.findViewById(APCustomOfferwallLayout.partiTypeTvResId);
				}
				
				if(APCustomOfferwallLayout.conditionTvResId != 0) {
					viewHolder.n = (TextView)view.findViewById(APCustomOfferwallLayout.conditionTvResId);
				}
				
				viewHolder.a = position;
				view.setTag(viewHolder);
			} else {
				viewHolder = (a_2)convertView.getTag();
				view = convertView;
			}
			
			if(APCustomOfferwallLayout.backgroundLayoutResId != 0) {
				if(isComingSoon) {
					viewHolder.b.setBackgroundColor(Color.parseColor("#1a000000"));
				} else {
					viewHolder.b.setBackgroundColor(Color.parseColor("#ffffff"));
				}
			}
			
			// Runs only when backgroundLayoutResId is set, since otherwise b was never bound.
			if(APCustomOfferwallLayout.backgroundLayoutResId != 0) {
				viewHolder.b.setLayoutParams(new AbsListView.LayoutParams(-1, APCustomOfferwallLayout.height));
			}
			boolean isPartici = false;
			String partiTitle1 = "";
			if(APCustomOfferwallLayout.videoIconIvResId != 0) {
				// Same play-icon rule as the built-in layout, applied only when the custom layout
				// provides the icon view.
				if(participationTypeId == 16 || participationTypeId == 26 || participationTypeId == 27) {
					viewHolder.e.setVisibility(View.VISIBLE);
					com.igaworks.adpopcorn.cores.a_2.a(this.a_4, "igaworks/adpopcorn/res/ic_play.png", viewHolder.e, false);
				} else {
					viewHolder.e.setVisibility(View.GONE);
				}
			}
			
			if(APCustomOfferwallLayout.rewardTvResId != 0) {
				if(participationTypeId == 7 || participationTypeId == 23) {
					isPartici = b_2.a().a(this.a_4, "participateFlag", campaignKey, false);
					if(isPartici) {
						partiTitle1 = this.c_3.J;
					}
				}
				
				if(participationTypeId == 25) {
					isPartici = b_2.a().a(this.a_4, "participateFlag", campaignKey, false);
					if(isPartici) {
						partiTitle1 = this.c_3.be;
					}
				}
				
				// The custom layout gets plain text only; sizes, colours and backgrounds come from
				// the layout itself.
				if(isPartici) {
					viewHolder.j.setText(" " + partiTitle1 + " ");
				} else if(reward != null && reward.length() != 0) {
					viewHolder.j.setText(reward);
				} else {
					viewHolder.j.setText("");
				}
			}
			
			if(APCustomOfferwallLayout.titleTvResId != 0) {
				viewHolder.g.setText(title);
			}
			
			if(!isComingSoon) {
				if(APCustomOfferwallLayout.partiTypeTvResId != 0) {
					viewHolder.m.setText(partiType);
				}
				
				if(APCustomOfferwallLayout.scheduleTvResId != 0) {
					viewHolder.h.setVisibility(View.GONE);
				}
				
				if(APCustomOfferwallLayout.campaignIconIvResId != 0) {
					viewHolder.c.clearColorFilter();
				}
			} else {
				// Both timing types set the same schedule text and differ only in the label chosen
				// from c_3.
				if(comingSoonTimingType == 1) {
					if(APCustomOfferwallLayout.partiTypeTvResId != 0) {
						viewHolder.m.setText(this.c_3.bg);
					}
					
					if(APCustomOfferwallLayout.scheduleTvResId != 0) {
						viewHolder.h.setText(schedule);
					}
				} else {
					if(APCustomOfferwallLayout.partiTypeTvResId != 0) {
						viewHolder.m.setText(this.c_3.bh);
					}
					
					if(APCustomOfferwallLayout.scheduleTvResId != 0) {
						viewHolder.h.setText(schedule);
					}
				}
				
				if(APCustomOfferwallLayout.scheduleTvResId != 0) {
					viewHolder.h.setVisibility(View.VISIBLE);
				}
				
				if(APCustomOfferwallLayout.campaignIconIvResId != 0) {
					viewHolder.c.setColorFilter(436207616, PorterDuff.Mode.SRC_ATOP);
				}
			}
			
			if(APCustomOfferwallLayout.badgeIconIvResId != 0) {
				if(badgeType == 1) {
					viewHolder.l.setVisibility(View.VISIBLE);
					com.igaworks.adpopcorn.cores.a_2.a(this.a_4, "igaworks/adpopcorn/res/badge_new.png", viewHolder.l, false);
				} else if(badgeType == 2) {
					viewHolder.l.setVisibility(View.VISIBLE);
					com.igaworks.adpopcorn.cores.a_2.a(this.a_4, "igaworks/adpopcorn/res/badge_hot.png", viewHolder.l, false);
				} else if(badgeType == 3) {
					viewHolder.l.setVisibility(View.VISIBLE);
					com.igaworks.adpopcorn.cores.a_2.a(this.a_4, "igaworks/adpopcorn/res/badge_end.png", viewHolder.l, false);
				} else {
					viewHolder.l.setVisibility(View.GONE);
				}
			}
			
			if(APCustomOfferwallLayout.conditionTvResId != 0) {
				viewHolder.n.setText(model.k());
			}
			
			if(APCustomOfferwallLayout.campaignIconIvResId != 0) {
				viewHolder.c.setTag(thumbnailUrl);
				com.igaworks.adpopcorn.cores.common.d.a(this.a_4, thumbnailUrl, viewHolder.c, (int)(i_2 * 128.0D), (int)(i_2 * 128.0D), null);
			}
			
			this.h.add(new WeakReference(view));
			return view;
		}
	}

	/**
	 * Holds the bound child views of one row; fields a custom layout does not provide stay null.
	 */
	public class a_2 {
		public int a;
		public LinearLayout b;
		public ImageView c;
		public g d;
		public ImageView e;
		public LinearLayout f;
		public TextView g;
		public TextView h;
		public LinearLayout i;
		public TextView j;
		public LinearLayout k;
		public ImageView l;
		public TextView m;
		public TextView n;
		public ImageView o;
		public ImageView p;
		public ImageView q;
	}
    
}
