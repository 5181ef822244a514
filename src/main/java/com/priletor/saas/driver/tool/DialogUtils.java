/*
 * Static helpers that build, show and return Android dialogs tied to an Activity, and return null
 * instead when the activity is null or finishing; the loading spinner only needs a non-null
 * Context. Callers pass listeners that the dialogs call on button, item or gesture events, and may
 * keep the returned dialog to dismiss it later. The schedule dialog opens the time-picker dialog
 * on top of itself. It keeps itself open by toggling the private mShowing flag through reflection
 * until a time is chosen. Single-choice dialogs share the static selectedIndex, which each new one
 * resets.
 */
package com.priletor.saas.driver.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.elianshang.tools.DensityUtil;
import com.elianshang.tools.ToastUtil;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.bean.Image;
import com.priletor.saas.driver.bean.Time;
import com.priletor.saas.driver.ui.view.PhotoDetailView;
import com.priletor.saas.driver.ui.widget.CircleProgressBar;
import com.priletor.saas.driver.ui.widget.TimePicker;

import java.lang.reflect.Field;

public class DialogUtils {

	/**
	 * Index picked in the current single-choice dialog, -1 for none; being static it is shared, so
	 * opening a second single-choice dialog wipes the first one's pick.
	 */
	private static int selectedIndex = -1;

	/**
	 * Shows the image centred in a transparent dialog as wide as the screen; a confirmed single
	 * tap on the image or a touch outside closes it.
	 */
	public static Dialog showPhotoDialog(Activity activity, Image image) {
		if (activity == null || activity.isFinishing()) {
			return null;
		}

		PhotoDetailView contentView = new PhotoDetailView(activity);
		contentView.setImage(image);
		final Dialog dialog = new Dialog(activity, R.style.transparentDialog);
		contentView.setSimpleOnGestureListener(new SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				dialog.dismiss();
				return true;
			}
		});
		dialog.setContentView(contentView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// Width is the screen width in pixels and height wraps the content; the edits go into the
		// window's own attributes object and are applied before show.
		wl.width = DensityUtil.getScreenWidth(activity);
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}

	/**
	 * Shows a bottom-anchored picker with OK and cancel buttons. OK calls back only when both
	 * picker levels have a value, and both buttons close the dialog either way.
	 */
	public static Dialog showTimePickerDialog(final Activity activity, final TimePicker.OnTimeSelectListener listener) {
		if (activity == null || activity.isFinishing()) {
			return null;
		}
		View contentView = DensityUtil.inflate(activity, R.layout.time_picker_dialog,
				null);
		final Dialog dialog = new Dialog(activity, R.style.transparentDialog);
		dialog.setContentView(contentView,
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		wl.width = DensityUtil.getScreenWidth(activity);
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);

		Button okBtn = (Button) contentView.findViewById(R.id.ok);
		final TimePicker timePicker = (TimePicker) contentView.findViewById(R.id.timepicker);
		Button cancelBtn = (Button) contentView.findViewById(R.id.cancel);

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null && timePicker.getL1Time() != null && timePicker.getL2Time() != null) {
					listener.onTimeSelected(timePicker.getL1Time(), timePicker.getL2Time());
				}
				dialog.dismiss();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
		return dialog;
	}

	/**
	 * The time text opens the time picker. Until a time is picked, the positive button shows a
	 * toast and leaves the dialog open. After that it passes the summed millis to timeListener.
	 */
	public static AlertDialog showScheduleDialog(final Activity activity,
			CharSequence negativeText, CharSequence positiveText,
			final OnClickListener negativeListener,
			final TimeListener timeListener, boolean cancelable) {
		AlertDialog dialog = null;

		if (activity != null && !activity.isFinishing()) {
			Builder builder = new Builder(activity);
			// One-element array so the anonymous listeners can change the value from inside; 0
			// means no time picked yet.
			final long[] selectedMillis = new long[1];
			builder.setNegativeButton(negativeText, new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Sets the private mShowing field, declared two superclasses above the
					// dialog's class, back to true. This undoes a false left by an earlier refused
					// positive click, so the dismissal after this click goes through; reflection
					// failures are only printed.
					try {
						Field field = dialog.getClass().getSuperclass()
								.getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (negativeListener != null) {
						negativeListener.onClick(dialog, which);
					}
				}
			}).setPositiveButton(positiveText,
					new AlertDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// With no time picked, mShowing is cleared so the dismissal that
							// follows the click is skipped and the dialog stays visible under the
							// toast; otherwise the flag is restored and the dialog closes.
							if (selectedMillis[0] == 0) {
								try {
									Field field = dialog.getClass()
											.getSuperclass().getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
								ToastUtil.show(activity, "请选择最早装车时间");
							} else {
								try {
									Field field = dialog.getClass()
											.getSuperclass().getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (timeListener != null) {
									timeListener.onTimeSelected(selectedMillis[0]);
								}
							}
						}
					});
			builder.setCancelable(cancelable);

			dialog = builder.create();
			View contentView = DensityUtil.inflate(activity,
					R.layout.schedule_dialog, null);
			final TextView timeText = (TextView) contentView
					.findViewById(R.id.time);
			timeText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the picker as a second dialog over this one; its result fills
					// selectedMillis and the text.
					showTimePickerDialog(activity, new TimePicker.OnTimeSelectListener() {

						@Override
						public void onTimeSelected(Time l1time, Time l2time) {
							if (l1time != null && l2time != null) {
								// The two levels' millis are added, e.g. 3600000 and 1800000 give
								// 5400000; a sum of 0 would still be refused by the positive
								// button.
								selectedMillis[0] = l1time.getTimeMillis()
										+ l2time.getTimeMillis();
								timeText.setText(l1time.getText() + " "
										+ l2time.getText());
							}
						}
					});
				}
			});
			dialog.setView(contentView);
			dialog.show();
		}
		return dialog;
	}

	/**
	 * Title, message and two buttons; a null listener leaves its button to just close the dialog.
	 */
	public static AlertDialog showConfirmDialog(Activity activity,
			CharSequence title, CharSequence msg, CharSequence negativeText,
			CharSequence positiveText, OnClickListener negativeListener,
			OnClickListener positiveListener, boolean cancelable) {
		AlertDialog dialog = null;

		if (activity != null && !activity.isFinishing()) {
			Builder builder = new Builder(activity);
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setNegativeButton(negativeText, negativeListener)
					.setPositiveButton(positiveText, positiveListener);
			builder.setCancelable(cancelable);

			dialog = builder.create();
			dialog.show();
		}
		return dialog;
	}

	/**
	 * Message with one positive button only.
	 */
	public static AlertDialog showMessageDialog(Activity activity,
			CharSequence msg, String positiveText,
			OnClickListener positiveListener, boolean cancelable) {
		AlertDialog dialog = null;

		if (activity != null && !activity.isFinishing()) {
			Builder builder = new Builder(activity);
			builder.setMessage(msg);
			builder.setPositiveButton(positiveText, positiveListener);
			builder.setCancelable(cancelable);

			dialog = builder.create();
			dialog.show();
		}
		return dialog;
	}

	/**
	 * Like the confirm dialog but without a title.
	 */
	public static AlertDialog showTwoButtonDialog(Activity activity,
			CharSequence msg, String negativeText, String positiveText,
			OnClickListener negativeListener, OnClickListener positiveListener, boolean cancelable) {
		AlertDialog dialog = null;

		if (activity != null && !activity.isFinishing()) {
			Builder builder = new Builder(activity);
			builder.setMessage(msg);
			builder.setNegativeButton(negativeText, negativeListener).setPositiveButton(positiveText, positiveListener);
			builder.setCancelable(cancelable);

			dialog = builder.create();
			dialog.show();
		}
		return dialog;
	}

	public interface TimeListener {

		/**
		 * Called only with the summed millis from the schedule dialog, which is never 0 here.
		 */
		void onTimeSelected(long time);
	}

	/**
	 * Lists two payment items and hides each item's tip when its text is empty. The dialog can be
	 * left only through the cancel button or by tapping an item. Tapping closes it first and then
	 * reports 0 for item_alipay or 1 for item_weixin.
	 */
	public static AlertDialog showPayWayDialog(Activity activity, String alipayTips, String weixinTips,
											   final PayWayListener listener) {
		AlertDialog dialog = null;
		if(activity != null && !activity.isFinishing()) {
			final Builder builder = new Builder(activity);
			LinearLayout view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_pay_way, null);
			View item_alipay = view.findViewById(R.id.item_alipay);
			View item_weixin = view.findViewById(R.id.item_weixin);
			AppCompatTextView item_alipay_tips = (AppCompatTextView) view.findViewById(R.id.item_alipay_tips);
			AppCompatTextView item_weixin_tips = (AppCompatTextView) view.findViewById(R.id.item_weixin_tips);
			if(!TextUtils.isEmpty(alipayTips)){
				item_alipay_tips.setText(alipayTips);
			} else {
				item_alipay_tips.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(weixinTips)) {
				item_weixin_tips.setText(weixinTips);
			} else {
				item_weixin_tips.setVisibility(View.GONE);
			}

			builder.setNegativeButton("取消", null);
			builder.setCancelable(false);
			final AlertDialog payDialog = builder.create();
			payDialog.setView(view);
			// Clearing these flags lets the dialog window take focus and the soft keyboard, which
			// SOFT_INPUT_STATE_VISIBLE then asks to show.
			payDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			payDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			payDialog.setCanceledOnTouchOutside(false);
			payDialog.show();
			item_alipay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					payDialog.dismiss();
					if(listener != null) {
						listener.onPayWaySelected(0);
					}
				}
			});
			item_weixin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					payDialog.dismiss();
					if(listener != null) {
						listener.onPayWaySelected(1);
					}
				}
			});
			dialog = payDialog;
		}

		return dialog;
	}

	public static AlertDialog showSingleButtonDialog(Activity activity, String title,
									  String msg, String positiveText,
									  OnClickListener positiveListener, boolean cancelable) {
		AlertDialog dialog = null;

		if (activity != null && !activity.isFinishing()) {
			Builder builder = new Builder(activity);
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setPositiveButton(positiveText, positiveListener);
			builder.setCancelable(cancelable);

			dialog = builder.create();
			dialog.show();
		}
		return dialog;
	}

	/**
	 * 弹出输入框
	 * @return 弹出的dialog
     */
	public static AlertDialog showInputDialog(Activity activity, String title,
											  String text, String hint, String negativeText,
								   			  String positiveText, OnClickListener negativeListener,
											  final InputListener inputListener,
			 								  boolean cancelable) {
		// Shows a titled EditText pre-filled with text, with the cursor at its end, and with the
		// hint when non-empty. The watcher keeps the input a plain decimal. The positive button
		// hands the raw text, possibly empty, to inputListener.
		AlertDialog dialog = null;

		if (activity != null && !activity.isFinishing()) {
			Builder builder = new Builder(activity);
			LinearLayout view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_num_editview, null);
			final AppCompatEditText edittext = (AppCompatEditText) view.findViewById(R.id.edittext);
			AppCompatTextView titleView = (AppCompatTextView) view.findViewById(R.id.title);
			titleView.setText(title);
			// 设置默认显示文字
			if (!TextUtils.isEmpty(hint)) {
				edittext.setHint(hint);
			}
			if (!TextUtils.isEmpty(text)) {
				edittext.setText(text);
				edittext.setSelection(text.length());
			}
			// Each setText here re-enters onTextChanged; the corrected text passes every check, so
			// the recursion stops after one round.
			edittext.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
				                          int before, int count) {
					if (s.toString().contains(".")) {
						// Digits beyond two after the dot are cut: "12.345" has 3 digits after
						// index 2, so it becomes its first 5 chars, "12.34", with the cursor at
						// the end.
						if (s.length() - 1 - s.toString().indexOf(".") > 2) {
							s = s.toString().subSequence(0,
									s.toString().indexOf(".") + 2 + 1);
							edittext.setText(s);
							edittext.setSelection(s.length());
						}
					}
					// substring(0) is the whole trimmed text, so this fires only for a lone dot,
					// which becomes "0." with the cursor after it.
					if (s.toString().trim().substring(0).equals(".")) {
						s = "0" + s;
						edittext.setText(s);
						edittext.setSelection(2);
					}

					// A leading zero may only be followed by a dot: "05" or "00" is cut back to
					// "0".
					if (s.toString().startsWith("0")
							&& s.toString().trim().length() > 1) {
						if (!s.toString().substring(1, 2).equals(".")) {
							edittext.setText(s.subSequence(0, 1));
							edittext.setSelection(1);
							return;
						}
					}
				}

				public void beforeTextChanged(CharSequence s, int start,
				                              int count, int after) {

				}

				public void afterTextChanged(Editable s) {

				}
			});
			builder.setNegativeButton(negativeText, negativeListener).setPositiveButton(positiveText,
					new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (inputListener != null)
								inputListener.onInputConfirmed(edittext.getText().toString());
						}
					});
			builder.setCancelable(cancelable);

			dialog = builder.create();
			dialog.setView(view);
			// Cleared so the keyboard can open for the EditText as soon as the dialog shows.
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		return dialog;
	}

	/**
	 * 弹出list对话框
	 * @return 弹出的dialog
	 */
	public static AlertDialog showListDialog(Activity activity, String title,
											  CharSequence[]  items, final OnClickListener listener) {
		// The title is set only when non-empty. Tapping an item forwards its index to listener and
		// the list dialog then closes; the positive "取消" button only closes it.
		AlertDialog dialog = null;

		if (activity != null && !activity.isFinishing()) {
			Builder builder = new Builder(activity);
			if (!TextUtils.isEmpty(title)) {
				builder.setTitle(title);
			}

			builder.setItems(items, new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null)
						listener.onClick(dialog, which);
				}
			});
			builder.setPositiveButton("取消", null);
			builder.setCancelable(true);

			dialog = builder.create();
			dialog.show();
		}

		return dialog;
	}


	/**
	 * 弹出单选对话框
	 * @return 弹出的dialog
	 */
	public static AlertDialog showSingleChoiceDialog(Activity activity, String title,
									 CharSequence[]  items, final OnClickListener listener,
									 final Runnable runnable) {
		// Starts with no item checked. Confirm forwards the picked index. With nothing picked it
		// runs runnable and shows a fresh dialog from the same builder, since the confirm click
		// closes the current one.
		AlertDialog dialog = null;

		if (activity != null && !activity.isFinishing()) {
			final Builder builder = new Builder(activity);
			if (!TextUtils.isEmpty(title)) {
				builder.setTitle(title);
			}
			// Reset so an earlier dialog's pick cannot be confirmed here.
			selectedIndex = -1;
			builder.setSingleChoiceItems(items,
					selectedIndex, new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							selectedIndex = which;
						}
					});
			builder.setPositiveButton("确认",
					new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (selectedIndex >= 0) {
								if (listener != null)
									listener.onClick(dialog, selectedIndex);
							} else {
								if (runnable != null) {
									runnable.run();
								}
								builder.show();
							}
						}
					});
			builder.setNegativeButton("取消", null);
			builder.setCancelable(true);

			dialog = builder.create();
			// Reads the dialog's private mAlert object by reflection. After the first show it
			// takes that object's mTitleView and turns off single-line, so a long title can wrap;
			// any failure is printed and skipped.
			try {
				Field field = dialog.getClass().getDeclaredField("mAlert");
				field.setAccessible(true);

				Field field2 = field.get(dialog).getClass()
						.getDeclaredField("mTitleView");
				field2.setAccessible(true);
				Object  mTitleView = field.get(dialog);
				field2.set(mTitleView, new TextView(activity));

				dialog.show();

				TextView te = (TextView) field2.get(mTitleView);
				te.setSingleLine(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Shows the dialog when the reflection failed before its own show; on a dialog already
			// showing, show returns without opening a second window.
			dialog.show();
		}

		return dialog;
	}

	/**
	 * Only the Context is checked, not whether an activity is finishing. The 40dp spinner ignores
	 * outside touches, but the back key can still cancel it because cancelable stays at its
	 * default.
	 */
	public static AppCompatDialog showLoadingDialog(Context context) {
		if (context == null) {
			return null;
		}
		CircleProgressBar pbar = new CircleProgressBar(context);
		final AppCompatDialog dialog = new AppCompatDialog(context, R.style.transparentDialog);
		dialog.setContentView(pbar, new LayoutParams(DensityUtil.dip2px(context, 40), DensityUtil.dip2px(context, 40)));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	public interface InputListener {
		/**
		 * Receives the EditText content as typed, which may be empty.
		 */
		void onInputConfirmed(String text);
	}

	public interface PayWayListener {
		void onPayWaySelected(int way);
	}
}
