/*
 * Adapts a list of campaign models into offerwall rows, choosing on every getView call between two
 * modes by APCustomOfferwallLayout.layoutResId. When that id is 0, the row view comes from b.a and
 * its children are found by fixed small ids. Otherwise the given layout resource is inflated, and
 * only children whose configured resource id is non-zero are bound. Both modes keep a ViewHolder
 * as the view's tag and restyle each row for coming-soon, already-participated, video and badge
 * states. Both start a thumbnail load and add the returned view to shownViews by weak reference.
 * a() recycles those views and sets shownViews to null, so it has to be the last call made on the
 * adapter.
 */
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

	private Context context;
	private boolean isCompact;
	/**
	 * Each element is cast to d in getView; a null list makes getCount return 0, so getView is not
	 * asked for rows.
	 */
	private List items;
	/**
	 * scale sizes the reward corner radii and the thumbnail request. textScale sizes the badge and
	 * participation corners and is passed to every i.a text call.
	 */
	private double scale;
	private double textScale;
	private f labels;
	/**
	 * These four drawables are built once and set on the views of many rows, so any later change
	 * to one of them shows on every row that uses it.
	 */
	private GradientDrawable rewardBackground;
	private GradientDrawable checkedRewardBackground;
	private GradientDrawable comingSoonBadgeBackground;
	private GradientDrawable comingSoonRewardBackground;
	private boolean hasSpecialLayout;
	/**
	 * Every getView call adds an entry, including calls that reuse a convertView, so the same view
	 * can be listed more than once; weak references keep the list from holding views alive.
	 */
	private List shownViews = new ArrayList();

	public a(Context context, List items, f labels, boolean hasSpecialLayout, boolean isCompact) {
		this.context = context;
		this.isCompact = isCompact;
		this.items = items;
		this.labels = labels;
		this.hasSpecialLayout = hasSpecialLayout;
		// Both scales are read once here, so rows keep the values from construction time.
		this.scale = c.a();
		this.textScale = c.b();
		
		// white is used as both gradient colours of the plain reward background.
		int white = -1;
		rewardBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{white, white});
		rewardBackground.setShape(GradientDrawable.RECTANGLE);
		// Radius is 20 times scale truncated to an int: scale 1.5 gives 30, scale 1.33 gives 26.
		rewardBackground.setCornerRadius((int)(20 * scale));
		rewardBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		rewardBackground.setStroke(2, Color.parseColor(com.igaworks.adpopcorn.style.a.a().c("REWARD_VIEW_LINE_COLOR")));
		// The fill uses the int returned by the style's a lookup, and the stroke parses the string
		// from its c lookup, both for REWARD_VIEW_LINE_COLOR.
		checkedRewardBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{com.igaworks.adpopcorn.style.a.a().a("REWARD_VIEW_LINE_COLOR"), com.igaworks.adpopcorn.style.a.a().a("REWARD_VIEW_LINE_COLOR")});
		checkedRewardBackground.setShape(GradientDrawable.RECTANGLE);
		checkedRewardBackground.setCornerRadius((int)(20 * scale));
		checkedRewardBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		checkedRewardBackground.setStroke(2, Color.parseColor(com.igaworks.adpopcorn.style.a.a().c("REWARD_VIEW_LINE_COLOR")));
		// new int[2] leaves both gradient colours 0, which Android treats as transparent, so only
		// the 1-pixel stroke is visible.
		comingSoonBadgeBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[2]);
		comingSoonBadgeBackground.setShape(GradientDrawable.RECTANGLE);
		// Unlike the reward backgrounds, the badge corner follows textScale, because it wraps a
		// text label.
		comingSoonBadgeBackground.setCornerRadius((int)(20 * textScale));
		comingSoonBadgeBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		comingSoonBadgeBackground.setStroke(1, Color.parseColor(com.igaworks.adpopcorn.style.a.a().c("COMING_SOON_BADGE_LINE_COLOR")));
		comingSoonRewardBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[2]);
		comingSoonRewardBackground.setShape(GradientDrawable.RECTANGLE);
		comingSoonRewardBackground.setCornerRadius((int)(20 * scale));
		comingSoonRewardBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		comingSoonRewardBackground.setStroke(2, Color.parseColor(com.igaworks.adpopcorn.style.a.a().c("REWARD_VIEW_LINE_COLOR")));
	}

	// Recycles every view handed out by this adapter and drops the references.
	public void a() {
		try {
			if (this.shownViews != null) {
				Iterator iterator = this.shownViews.iterator();
		
				while(iterator.hasNext()) {
					WeakReference viewRef = (WeakReference)iterator.next();
					RecycleUtils.recursiveRecycle((View)viewRef.get());
				}
				
				this.shownViews.clear();
				// Any exception in recycling is swallowed, and shownViews stays non-null if it occurs
				// before this line.
				this.shownViews = null;
			}
		} catch (Exception ignored) {
		}

	}
	
	@Override
	public int getCount() {
		if(this.items == null) {
			return 0;
		} else {
			return this.items.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// All model values are read up front, so both layout modes below work from the same local
		// values.
		d model = (d)this.items.get(position);
		String thumbnailUrl = model.b();
		String title = model.e();
		String reward = model.l();
		int participationTypeId = model.i();
		String campaignKey = model.c();
		int badgeType = model.o();
		int rewardTvTextColor = i.b(participationTypeId);
		int participationTypeBackgroundColor = i.a(participationTypeId);
		String partiType = i.a(this.labels, participationTypeId);
		boolean isComingSoon = model.p();
		int comingSoonTimingType = model.q();
		String schedule = model.r();
		// Built anew on every call because its colour depends on this row's participation type,
		// unlike the four shared drawables.
		GradientDrawable partiTypeBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{participationTypeBackgroundColor, participationTypeBackgroundColor});
		partiTypeBackground.setShape(GradientDrawable.RECTANGLE);
		partiTypeBackground.setCornerRadius((int)(18 * textScale));
		partiTypeBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		partiTypeBackground.setStroke(1, Color.parseColor("#ffffff"));
		// layoutResId is static and is checked on every call, so the mode can differ between calls
		// on the same adapter.
		if(APCustomOfferwallLayout.layoutResId == 0) {
			ViewHolder viewHolder;
			View view;
			if(convertView == null) {
				viewHolder = new ViewHolder();
				// Id 8 is not looked up, and campaignIcon and condition stay null in this mode.
				view = b.a(this.context, this.hasSpecialLayout, true, this.isCompact);
				viewHolder.background = (LinearLayout)view.findViewById(0);
				viewHolder.thumbnail = (g)view.findViewById(1);
				viewHolder.videoIcon = (ImageView)view.findViewById(2);
				viewHolder.f = (LinearLayout)view.findViewById(3);
				viewHolder.title = (TextView)view.findViewById(4);
				viewHolder.schedule = (TextView)view.findViewById(5);
				viewHolder.i = (LinearLayout)view.findViewById(6);
				viewHolder.reward = (TextView)view.findViewById(7);
				viewHolder.badgeIcon = (ImageView)view.findViewById(9);
				viewHolder.partiType = (TextView)view.findViewById(10);
				viewHolder.p = (ImageView)view.findViewById(11);
				viewHolder.q = (ImageView)view.findViewById(12);
				viewHolder.o = (ImageView)view.findViewById(13);
				viewHolder.k = (LinearLayout)view.findViewById(14);
				viewHolder.position = position;
				view.setTag(viewHolder);
			} else {
				// A reused view must carry a ViewHolder tag set by this adapter, or the cast
				// fails.
				viewHolder = (ViewHolder)convertView.getTag();
				view = convertView;
			}
			
			int titleTextSize = 27;
			int rewardValueTextSize = 28;
			int buttonTextSize = 23;
			int scheduleTextSize = 21;
			// When c.a() exceeds c.c(), the button size drops from 23 to 20 and the schedule size
			// from 21 to 17; title and reward sizes stay the same. buttonTextSize is only used for
			// coming-soon rows.
			if(c.a() > c.c()) {
				buttonTextSize -= 3;
				scheduleTextSize -= 4;
			}
			
			// Only the first row can show p, and only when model.h() is true and the special
			// layout is off. q is hidden in every case, and each branch sets both views so that a
			// reused view drops its earlier state.
			if(position == 0) {
				if(model.h() && !this.hasSpecialLayout) {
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
			// Coming-soon rows get their own background colour instead of the white used for other
			// rows.
			if(isComingSoon) {
				viewHolder.background.setBackgroundColor(Color.parseColor("#1a000000"));
			} else {
				viewHolder.background.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			
			boolean isParti = false;
			String partiTitle = "";
			// Participation types 16, 26 and 27 load the play icon; every other type hides it,
			// which also resets a reused view.
			if(participationTypeId == 16 || participationTypeId == 26 || participationTypeId == 27) {
				viewHolder.videoIcon.setVisibility(View.VISIBLE);
				com.igaworks.adpopcorn.cores.a_2.a(this.context, "igaworks/adpopcorn/res/ic_play.png", viewHolder.videoIcon, false);
			} else {
				viewHolder.videoIcon.setVisibility(View.GONE);
			}
			
			// For types 7, 23 and 25, the participateFlag stored under the campaign key, looked up
			// through b_2 with default false, decides whether the row counts as joined. Types 7
			// and 23 then use label J, and type 25 uses label be. Every other type stays not
			// joined.
			if(participationTypeId == 7 || participationTypeId == 23) {
				isParti = b_2.a().a(this.context, "participateFlag", campaignKey, false);
				if(isParti) {
					partiTitle = this.labels.J;
				}
			}
			
			if(participationTypeId == 25) {
				isParti = b_2.a().a(this.context, "participateFlag", campaignKey, false);
				if(isParti) {
					partiTitle = this.labels.be;
				}
			}
			
			if(isParti) {
				// The joined label is padded with a space on each side and shown on the checked
				// background in place of the reward amount.
				i.a(viewHolder.reward, " " + partiTitle + " ", rewardValueTextSize, 0, Color.parseColor(com.igaworks.adpopcorn.style.a.a().c("REWARD_VIEW_CHECKED_TEXT_COLOR")), null, 0, 0, TextUtils.TruncateAt.END, true, this.textScale);
				viewHolder.reward.setBackgroundDrawable(this.checkedRewardBackground);
			} else {
				// Reward text shrinks with length: up to 6 characters stays at 28, 7 or 8 gives
				// 24, and 9 or more gives 20. For example, "1,000P" keeps 28 and "10,000,000" gets
				// 20.
				if(reward != null && reward.length() != 0) {
					int rewardTextSize = 28;
					if(reward != null && reward.length() >= 9) {
						rewardTextSize = 20;
					} else if(reward != null && reward.length() >= 7) {
						rewardTextSize = 24;
					}
					
					i.a(viewHolder.reward, reward, rewardTextSize, 0, Color.parseColor(com.igaworks.adpopcorn.style.a.a().c("REWARD_VIEW_TEXT_COLOR")), null, 0, 0, TextUtils.TruncateAt.END, true, this.textScale);
					viewHolder.reward.setBackgroundDrawable(this.rewardBackground);
				} else {
					// An empty or null reward clears the text and removes the background, so a
					// reused row shows no leftover reward pill.
					i.a(viewHolder.reward, "", 24, 0, Color.parseColor(com.igaworks.adpopcorn.style.a.a().c("REWARD_VIEW_CHECKED_TEXT_COLOR")), null, 0, 1, TextUtils.TruncateAt.END, true, this.textScale);
					viewHolder.reward.setBackgroundDrawable(null);
				}
			}
			
			i.a(viewHolder.title, title, titleTextSize, 0, Color.parseColor("#495057"), null, 0, 2, TextUtils.TruncateAt.END, true, this.textScale);
			if(!isComingSoon) {
				i.a(viewHolder.partiType, partiType, 23, 0, rewardTvTextColor, null, 0, 1, TextUtils.TruncateAt.END, false, this.textScale);
				// A participation label over 9 characters is resized to 18 scaled by textScale, converted
				// to int before use.
				if(partiType != null && partiType.length() > 9) {
					viewHolder.partiType.setTextSize(0, (float)((int)(textScale * 18.0D)));
				}
				
				viewHolder.partiType.setBackgroundDrawable(partiTypeBackground);
				viewHolder.schedule.setVisibility(View.GONE);
				viewHolder.o.setBackgroundColor(Color.parseColor("#eeeeee"));
				// Removes any colour filter left on a reused view that last showed a coming-soon
				// row.
				viewHolder.thumbnail.clearColorFilter();
			} else {
				if(comingSoonTimingType == 1) {
					// Timing type 1 uses label bg; any other value uses bh.
					i.a(viewHolder.partiType, this.labels.bg, buttonTextSize, 0, Color.parseColor(com.igaworks.adpopcorn.style.a.a().c("COMING_SOON_BADGE_TEXT_COLOR")), null, 0, 1, TextUtils.TruncateAt.END, false, this.textScale);
				} else {
					i.a(viewHolder.partiType, this.labels.bh, buttonTextSize, 0, Color.parseColor(com.igaworks.adpopcorn.style.a.a().c("COMING_SOON_BADGE_TEXT_COLOR")), null, 0, 1, TextUtils.TruncateAt.END, false, this.textScale);
				}
				
				i.a(viewHolder.schedule, schedule, scheduleTextSize, 0, Color.parseColor(com.igaworks.adpopcorn.style.a.a().c("COMING_SOON_BADGE_TEXT_COLOR")), null, 0, 2, TextUtils.TruncateAt.END, false, this.textScale);
				viewHolder.partiType.setBackgroundDrawable(this.comingSoonBadgeBackground);
				viewHolder.schedule.setVisibility(View.VISIBLE);
				// Replaces whichever reward background was chosen above, so coming-soon rows never
				// show the checked or plain reward backgrounds.
				viewHolder.reward.setBackgroundDrawable(this.comingSoonRewardBackground);
				viewHolder.o.setBackgroundColor(Color.parseColor("#ffffff"));
				viewHolder.thumbnail.setColorFilter(436207616, PorterDuff.Mode.SRC_ATOP);
			}
			
			// Badge types 1, 2 and 3 load bundled images, and any other value hides the badge
			// view.
			if(badgeType == 1) {
				viewHolder.badgeIcon.setVisibility(View.VISIBLE);
				com.igaworks.adpopcorn.cores.a_2.a(this.context, "igaworks/adpopcorn/res/badge_new.png", viewHolder.badgeIcon, false);
			} else if(badgeType == 2) {
				viewHolder.badgeIcon.setVisibility(View.VISIBLE);
				com.igaworks.adpopcorn.cores.a_2.a(this.context, "igaworks/adpopcorn/res/badge_hot.png", viewHolder.badgeIcon, false);
			} else if(badgeType == 3) {
				viewHolder.badgeIcon.setVisibility(View.VISIBLE);
				com.igaworks.adpopcorn.cores.a_2.a(this.context, "igaworks/adpopcorn/res/badge_end.png", viewHolder.badgeIcon, false);
			} else {
				viewHolder.badgeIcon.setVisibility(View.GONE);
			}
			
			// The URL is set as the thumbnail's tag before the load starts. The requested size is
			// 128 times scale, truncated, so scale 1.5 gives 192 by 192.
			viewHolder.thumbnail.setTag(thumbnailUrl);
			com.igaworks.adpopcorn.cores.common.d.a(this.context, thumbnailUrl, viewHolder.thumbnail, (int)(scale * 128.0D), (int)(scale * 128.0D), null);
			// Added on every call, whether the view was just built or reused.
			this.shownViews.add(new WeakReference(view));
			return view;
		} else {
			View view;
			ViewHolder viewHolder;
			if(convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater)this.context.getSystemService("layout_inflater");
				// Inflates against parent for layout parameters without attaching, since an
				// AdapterView adds the returned row itself.
				view = inflater.inflate(APCustomOfferwallLayout.layoutResId, parent, false);
				// Each child is bound only when its configured resource id is non-zero. Unbound
				// holder fields stay null, so every later use below repeats the same id check.
				if(APCustomOfferwallLayout.backgroundLayoutResId != 0) {
					viewHolder.background = (LinearLayout)view.findViewById(APCustomOfferwallLayout.backgroundLayoutResId);
				}
				
				if(APCustomOfferwallLayout.campaignIconIvResId != 0) {
					viewHolder.campaignIcon = (ImageView)view.findViewById(APCustomOfferwallLayout.campaignIconIvResId);
				}
				
				if(APCustomOfferwallLayout.videoIconIvResId != 0) {
					viewHolder.videoIcon = (ImageView)view.findViewById(APCustomOfferwallLayout.videoIconIvResId);
				}
				
				if(APCustomOfferwallLayout.titleTvResId != 0) {
					viewHolder.title = (TextView)view.findViewById(APCustomOfferwallLayout.titleTvResId);
				}
				
				if(APCustomOfferwallLayout.scheduleTvResId != 0) {
					viewHolder.schedule = (TextView)view.findViewById(APCustomOfferwallLayout.scheduleTvResId);
				}
				
				if(APCustomOfferwallLayout.rewardTvResId != 0) {
					viewHolder.reward = (TextView)view.findViewById(APCustomOfferwallLayout.rewardTvResId);
				}
				
				if(APCustomOfferwallLayout.badgeIconIvResId != 0) {
					viewHolder.badgeIcon = (ImageView)view.findViewById(APCustomOfferwallLayout.badgeIconIvResId);
				}
				
				if(APCustomOfferwallLayout.partiTypeTvResId != 0) {
					viewHolder.partiType = (TextView)view.findViewById(APCustomOfferwallLayout.partiTypeTvResId);
				}
				
				if(APCustomOfferwallLayout.conditionTvResId != 0) {
					viewHolder.condition = (TextView)view.findViewById(APCustomOfferwallLayout.conditionTvResId);
				}
				
				viewHolder.position = position;
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
				view = convertView;
			}
			
			// Uses the same coming-soon and default background colours as the built-in mode.
			if(APCustomOfferwallLayout.backgroundLayoutResId != 0) {
				if(isComingSoon) {
					viewHolder.background.setBackgroundColor(Color.parseColor("#1a000000"));
				} else {
					viewHolder.background.setBackgroundColor(Color.parseColor("#ffffff"));
				}
			}
			
			// Runs only when backgroundLayoutResId is set, since otherwise background was never bound.
			if(APCustomOfferwallLayout.backgroundLayoutResId != 0) {
				viewHolder.background.setLayoutParams(new AbsListView.LayoutParams(-1, APCustomOfferwallLayout.height));
			}
			boolean isParti = false;
			String partiTitle = "";
			if(APCustomOfferwallLayout.videoIconIvResId != 0) {
				if(participationTypeId == 16 || participationTypeId == 26 || participationTypeId == 27) {
					viewHolder.videoIcon.setVisibility(View.VISIBLE);
					com.igaworks.adpopcorn.cores.a_2.a(this.context, "igaworks/adpopcorn/res/ic_play.png", viewHolder.videoIcon, false);
				} else {
					viewHolder.videoIcon.setVisibility(View.GONE);
				}
			}
			
			// Participation is only resolved when a reward view exists, and only its text is set
			// here; the text size and background styling of the built-in mode are left to the
			// custom layout.
			if(APCustomOfferwallLayout.rewardTvResId != 0) {
				if(participationTypeId == 7 || participationTypeId == 23) {
					isParti = b_2.a().a(this.context, "participateFlag", campaignKey, false);
					if(isParti) {
						partiTitle = this.labels.J;
					}
				}
				
				if(participationTypeId == 25) {
					isParti = b_2.a().a(this.context, "participateFlag", campaignKey, false);
					if(isParti) {
						partiTitle = this.labels.be;
					}
				}
				
				if(isParti) {
					viewHolder.reward.setText(" " + partiTitle + " ");
				} else if(reward != null && reward.length() != 0) {
					viewHolder.reward.setText(reward);
				} else {
					viewHolder.reward.setText("");
				}
			}
			
			if(APCustomOfferwallLayout.titleTvResId != 0) {
				viewHolder.title.setText(title);
			}
			
			// Only the text and visibility of the configured views are changed here, with no sizes
			// or backgrounds, so the custom layout's own styling stays in place.
			if(!isComingSoon) {
				if(APCustomOfferwallLayout.partiTypeTvResId != 0) {
					viewHolder.partiType.setText(partiType);
				}
				
				if(APCustomOfferwallLayout.scheduleTvResId != 0) {
					viewHolder.schedule.setVisibility(View.GONE);
				}
				
				if(APCustomOfferwallLayout.campaignIconIvResId != 0) {
					viewHolder.campaignIcon.clearColorFilter();
				}
			} else {
				// Both timing types set the same schedule text and differ only in the label chosen
				// from labels.
				if(comingSoonTimingType == 1) {
					if(APCustomOfferwallLayout.partiTypeTvResId != 0) {
						viewHolder.partiType.setText(this.labels.bg);
					}
					
					if(APCustomOfferwallLayout.scheduleTvResId != 0) {
						viewHolder.schedule.setText(schedule);
					}
				} else {
					if(APCustomOfferwallLayout.partiTypeTvResId != 0) {
						viewHolder.partiType.setText(this.labels.bh);
					}
					
					if(APCustomOfferwallLayout.scheduleTvResId != 0) {
						viewHolder.schedule.setText(schedule);
					}
				}
				
				if(APCustomOfferwallLayout.scheduleTvResId != 0) {
					viewHolder.schedule.setVisibility(View.VISIBLE);
				}
				
				// campaignIcon takes the thumbnail's role in this mode and gets the same colour
				// filter for coming-soon rows.
				if(APCustomOfferwallLayout.campaignIconIvResId != 0) {
					viewHolder.campaignIcon.setColorFilter(436207616, PorterDuff.Mode.SRC_ATOP);
				}
			}
			
			if(APCustomOfferwallLayout.badgeIconIvResId != 0) {
				if(badgeType == 1) {
					viewHolder.badgeIcon.setVisibility(View.VISIBLE);
					com.igaworks.adpopcorn.cores.a_2.a(this.context, "igaworks/adpopcorn/res/badge_new.png", viewHolder.badgeIcon, false);
				} else if(badgeType == 2) {
					viewHolder.badgeIcon.setVisibility(View.VISIBLE);
					com.igaworks.adpopcorn.cores.a_2.a(this.context, "igaworks/adpopcorn/res/badge_hot.png", viewHolder.badgeIcon, false);
				} else if(badgeType == 3) {
					viewHolder.badgeIcon.setVisibility(View.VISIBLE);
					com.igaworks.adpopcorn.cores.a_2.a(this.context, "igaworks/adpopcorn/res/badge_end.png", viewHolder.badgeIcon, false);
				} else {
					viewHolder.badgeIcon.setVisibility(View.GONE);
				}
			}
			
			// The condition text is shown only in the custom mode, since the built-in mode never
			// binds a condition view.
			if(APCustomOfferwallLayout.conditionTvResId != 0) {
				viewHolder.condition.setText(model.k());
			}
			
			if(APCustomOfferwallLayout.campaignIconIvResId != 0) {
				// Loaded at the same scaled 128-pixel size as the built-in thumbnail.
				viewHolder.campaignIcon.setTag(thumbnailUrl);
				com.igaworks.adpopcorn.cores.common.d.a(this.context, thumbnailUrl, viewHolder.campaignIcon, (int)(scale * 128.0D), (int)(scale * 128.0D), null);
			}
			
			this.shownViews.add(new WeakReference(view));
			return view;
		}
	}

	/**
	 * Caches a row's child views so that reuse skips the lookups. thumbnail, f, i, k, o, p and q
	 * are filled only in the built-in mode, and campaignIcon and condition only in the custom
	 * mode; fields a mode does not bind stay null.
	 */
	public class ViewHolder {
		public int position;
		public LinearLayout background;
		public ImageView campaignIcon;
		public g thumbnail;
		public ImageView videoIcon;
		public LinearLayout f;
		public TextView title;
		public TextView schedule;
		public LinearLayout i;
		public TextView reward;
		public LinearLayout k;
		public ImageView badgeIcon;
		public TextView partiType;
		public TextView condition;
		public ImageView o;
		public ImageView p;
		public ImageView q;
	}
    
}
