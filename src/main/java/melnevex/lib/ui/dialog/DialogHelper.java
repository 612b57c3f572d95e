/*
 * Builds and shows the library's custom-styled dialogs: a content warning with a remember
 * checkbox, text input dialogs, list dialogs that hand their ListView back to the caller, and
 * plain alerts. It also has two AlertDialog.Builder variants that are returned without being
 * shown. The custom dialogs share one sequence: inflate a layout, find its views by id, apply the
 * bold and regular Roboto typefaces from assets, set texts and wire click listeners, then request
 * a title-less window, set the content view, make the window background transparent, and show only
 * while the activity is not finishing. Callers react through the small listener interfaces at the
 * end, and each click handler checks its listener for null before calling it. showContentWarning
 * adds persisted settings from ApplicationSetting on top of showWarningDialog.
 */
package melnevex.lib.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.arasthel.asyncjob.AsyncJob.AsyncResultAction;

import melnevex.lib.ScreenUtils;
import melnevex.lib.analytic.AnalyticEvents;
import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.lib.v3.utils.BaseLibraryUtils;

/**
 * Static-only helper that keeps nothing between calls beyond the two path constants, so each call
 * builds a fresh Dialog and fresh Typeface objects.
 */
public class DialogHelper {

    /**
     * Asset-relative path given to Typeface.createFromAsset for titles; the font file has to exist
     * under the app's assets folder, because createFromAsset throws when the asset is missing.
     */
    public static final String FONT_BOLD_PATH = "fonts/Roboto-Bold.ttf";
    /**
     * Regular face, used for messages, buttons, the remember checkbox and input text.
     */
    public static final String FONT_REGULAR_PATH = "fonts/Roboto-Regular.ttf";

    /**
     * Asks the user to accept content, or skips asking when the stored setting says not to, and
     * reports the outcome through callback: true for accept or no prompt, false for decline. When
     * the setting is off, the callback runs synchronously before this method returns; otherwise it
     * runs later from a button click on the main thread.
     */
    public static void showContentWarning(Activity activity, AsyncResultAction<Boolean> callback) {
        // A null or finishing activity is replaced by BaseLibraryUtils.FRAGMENT_ACTIVITY, so the
        // settings lookup, the resources and the dialog all use one context, and both listeners
        // below capture that same safeActivity.
        final Activity safeActivity = activity == null || activity.isFinishing() ? BaseLibraryUtils.FRAGMENT_ACTIVITY : activity;
        final boolean isShowWarning = ApplicationSetting.isShowContentWarning(safeActivity);

        // Example: once the user has accepted with the remember box checked, the setting reads
        // false, so no dialog is built and callback receives true at once.
        if (!isShowWarning) {
            callback.onResult(true);
            return;
        }

        // All four texts come from the library's string resources, so callers cannot change the
        // wording of this warning.
        final Resources resources = safeActivity.getResources();

        final String title = resources.getString(melnevex.lib.R.string.content_warning_title);
        final String message = resources.getString(melnevex.lib.R.string.content_warning_message);
        final String acceptBtn = resources.getString(melnevex.lib.R.string.content_warning_accept);
        final String declineBtn = resources.getString(melnevex.lib.R.string.content_warning_decline);

        // Passing true selects the layout that has a decline button; whichever listener fires gets
        // the remember checkbox state.
        showWarningDialog(safeActivity,
                true,
                title,
                message,
                acceptBtn,
                declineBtn,
                new AcceptWarningListener() {
                    @Override
                    public void onAccept(boolean isRemember) {
                        // Only a checked remember box stops future prompts; an accept with the box
                        // unchecked leaves the setting on, so the next call shows the dialog
                        // again.
                        if (isRemember) {
                            ApplicationSetting.setShowContentWarning(safeActivity, false);
                        }
                        callback.onResult(true);
                    }
                },
                new DeclineWarningListener() {
                    @Override
                    public void onDecline(boolean isRemember) {
                        // Remember only controls whether the question is asked again; it has no
                        // effect on the parental-control change below.
                        if (isRemember) {
                            ApplicationSetting.setShowContentWarning(safeActivity, false);
                        }

                        // Declining turns parental control on every time, checked box or not.
                        // Example: decline with the box unchecked gives parental control on,
                        // callback false, and the warning still appears on the next call.
                        ApplicationSetting.setEnableParentalControl(safeActivity, true);
                        // The callback gets false before the analytics event is published, so the
                        // caller's reaction runs first.
                        callback.onResult(false);
                        AnalyticEvents.getInstance().publish(
                                new AnalyticsEvent(AnalyticsEvent.CONTENT_WARNING_DECLINED, null));
                    }
                });
    }

    /**
     * Shows a two-button warning with a remember checkbox and returns immediately; results arrive
     * only through the listeners. Each button passes the checkbox state read at click time to its
     * listener and then dismisses. Back-key cancellation closes the dialog without calling either
     * listener, so showContentWarning's callback receives nothing in that case.
     */
    public static void showWarningDialog(final Context context,
                                         boolean isShowDecline,
                                         String title,
                                         String message,
                                         String confirmText,
                                         String declineText,
                                         AcceptWarningListener acceptWarningListener,
                                         DeclineWarningListener declineWarningListener) {
        // With no context nothing is built, and neither listener is called.
        if (context == null)
            return;

        final Dialog dialog = new Dialog(context);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both layouts are searched below for the same five ids, including tv_negative and
        // cb_remember, so each layout has to contain all of them for the setTypeface calls to find
        // a view.
        int layout = isShowDecline ? melnevex.lib.R.layout.dialog_warning_with_decline : melnevex.lib.R.layout.dialog_warning;
        // Inflating with a null root drops the root view's own layout_width and layout_height, so
        // the dialog window decides the final size.
        final View dialogLayout = inflater.inflate(layout, null);

        TextView tvTitle = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_title);
        TextView tvMsg = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_message);
        TextView tvAccept = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_positive);
        TextView tvDecline = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_negative);
        final CheckBox checkBox = (CheckBox) dialogLayout.findViewById(melnevex.lib.R.id.cb_remember);

        // Both faces are read from assets on every call; nothing caches them between dialogs.
        Typeface fontBold = Typeface.createFromAsset(context.getAssets(),
                FONT_BOLD_PATH);
        Typeface font = Typeface.createFromAsset(context.getAssets(),
                FONT_REGULAR_PATH);

        tvTitle.setTypeface(fontBold);
        tvMsg.setTypeface(font);
        tvAccept.setTypeface(font);
        tvDecline.setTypeface(font);
        checkBox.setTypeface(font);

        tvTitle.setText(title);
        tvMsg.setText(message);
        tvAccept.setText(confirmText);
        tvDecline.setText(declineText);

        tvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is read at the moment of the click, and a null listener still lets
                // the dialog close.
                if (acceptWarningListener != null)
                    acceptWarningListener.onAccept(checkBox.isChecked());
                dialog.dismiss();
            }
        });

        tvDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (declineWarningListener != null)
                    declineWarningListener.onDecline(checkBox.isChecked());
                dialog.dismiss();
            }
        });

        // Touches outside are ignored, but the back key still cancels, and cancelling bypasses
        // both click handlers.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        // requestFeature has to come before setContentView, because the window refuses feature
        // requests once content has been added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        // A zero color is fully transparent, so only the inflated layout's own background shows
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // On a finishing activity the built dialog is dropped without being shown.
        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Input dialog with an optional message line and an optional extra button. None of its three
     * click handlers dismisses, so each listener receives the EditText and the Dialog and decides
     * whether to close it, for example only after the typed text passes a check.
     */
    public static void showInputDialogWithLabel(Context context, String title, String message, String positiveText, String negativeText,
                                                String labelText, PositiveInputListener positiveInputListener,
                                                NegativeInputListener negativeInputListener, ExtraInputListener extraInputListener, boolean setWidth, String defaultName) {
        if (context == null)
            return;

        final Dialog dialog = new Dialog(context);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = inflater.inflate(melnevex.lib.R.layout.dialog_input, null);

        TextView tvTitle = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_title);
        TextView tvPositive = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_positive);
        TextView tvNegative = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_negative);
        TextView tvExtra = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_extra);
        final EditText etInput = (EditText) dialogLayout.findViewById(melnevex.lib.R.id.et_input);

        Typeface fontBold = Typeface.createFromAsset(context.getAssets(),
                FONT_BOLD_PATH);
        Typeface font = Typeface.createFromAsset(context.getAssets(),
                FONT_REGULAR_PATH);

        tvTitle.setTypeface(fontBold);
        tvPositive.setTypeface(font);
        tvNegative.setTypeface(font);
        etInput.setTypeface(font);

        tvTitle.setText(title);

        // Only a non-empty labelText makes tv_extra visible and sets its text; otherwise the view
        // keeps whatever visibility the layout declares.
        if(labelText != null && !labelText.isEmpty()){
            tvExtra.setVisibility(View.VISIBLE);
            tvExtra.setText(labelText);
        }

        tvPositive.setText(positiveText);
        tvNegative.setText(negativeText);

        // TextUtils.isEmpty covers both null and empty, so a missing message leaves tv_label as
        // the layout declares it and skips its typeface too.
        if (!TextUtils.isEmpty(message)) {
            TextView tvMessage = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_label);
            tvMessage.setTypeface(font);
            tvMessage.setText(message);
            tvMessage.setVisibility(View.VISIBLE);
        }

        // Prefills the field and moves the cursor to the end: for defaultName "Notes" the text
        // length is 5, so setSelection(5) puts the cursor after the last letter. A null
        // defaultName leaves the field as inflated.
        if (defaultName != null) {
            etInput.setText(defaultName);
            etInput.setSelection(etInput.getText().length());
        }

        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no dismiss here: the positive listener owns closing, so returning
                // without dismissing keeps the dialog open for corrections.
                if (positiveInputListener != null) {
                    positiveInputListener.clickPositive(etInput, dialog);
                }

            }
        });
        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeInputListener != null)
                    negativeInputListener.clickNegative(etInput, dialog);
            }
        });

        tvExtra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extraInputListener != null)
                    extraInputListener.onExtraInput(etInput, dialog);
            }
        });

        // The back key cancels without calling any of the three listeners, so a caller cannot tell
        // a back press from the dialog still being open.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Starts from a copy of the window's current attributes, so only height and width differ
        // from the window's defaults.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With false the dialog spans the full window width; with true the width is the pixel
        // value ScreenUtils.dpToPx returns for 500.
        if (!setWidth)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        else
            lp.width = ScreenUtils.dpToPx(500, context);
        if (context != null && !((Activity) context).isFinishing()) {
            // Height and width are written to the window after show(), once the dialog is on
            // screen.
            dialog.show();
            dialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Uses the same dialog_input layout and flow as showInputDialogWithLabel, minus the tv_label
     * message line. tv_extra becomes visible only when negativeText has text, and clicks on it go
     * to extraInputListener. None of the handlers dismisses, so the listeners close the dialog.
     */
    public static void showInputDialogWithExtra(Context context, String title, String message, String positiveText, String negativeText,
                                                PositiveInputListener positiveInputListener,
                                                NegativeInputListener negativeInputListener, ExtraInputListener extraInputListener, boolean setWidth, String defaultName) {
        if (context == null)
            return;

        final Dialog dialog = new Dialog(context);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = inflater.inflate(melnevex.lib.R.layout.dialog_input, null);

        TextView tvTitle = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_title);
        TextView tvPositive = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_positive);
        TextView tvNegative = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_negative);
        TextView tvExtra = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_extra);
        final EditText etInput = (EditText) dialogLayout.findViewById(melnevex.lib.R.id.et_input);

        Typeface fontBold = Typeface.createFromAsset(context.getAssets(),
                FONT_BOLD_PATH);
        Typeface font = Typeface.createFromAsset(context.getAssets(),
                FONT_REGULAR_PATH);

        tvTitle.setTypeface(fontBold);
        tvPositive.setTypeface(font);
        tvNegative.setTypeface(font);
        etInput.setTypeface(font);

        tvTitle.setText(title);

        if (negativeText != null && !negativeText.isEmpty()) {
            tvExtra.setVisibility(View.VISIBLE);
            tvExtra.setText(negativeText);
        }

        tvPositive.setText(message);
        tvNegative.setText(positiveText);
        // Same cursor-at-end prefill as in showInputDialogWithLabel.
        if (defaultName != null) {
            etInput.setText(defaultName);
            etInput.setSelection(etInput.getText().length());
        }

        // Like the other input handlers, this leaves the dialog open until the listener dismisses
        // it.
        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveInputListener != null) {
                    positiveInputListener.clickPositive(etInput, dialog);
                }

            }
        });
        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeInputListener != null)
                    negativeInputListener.clickNegative(etInput, dialog);
            }
        });

        tvExtra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extraInputListener != null)
                    extraInputListener.onExtraInput(etInput, dialog);
            }
        });

        // The back key is the only way the dialog closes without a listener call.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Same width rule as the other input dialogs: full window width, or the dpToPx value for
        // 500.
        if (!setWidth)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        else
            lp.width = ScreenUtils.dpToPx(500, context);
        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
            dialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Two-button input dialog without the extra view; both listeners receive the EditText and the
     * Dialog and have to dismiss it themselves, since neither handler does.
     */
    public static void showInputDialog(Context context, String title, String message, String positiveText,
                                       PositiveInputListener positiveInputListener,
                                       NegativeInputListener negativeInputListener, boolean setWidth, String defaultName) {
        if (context == null)
            return;

        final Dialog dialog = new Dialog(context);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = inflater.inflate(melnevex.lib.R.layout.dialog_input, null);

        TextView tvTitle = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_title);
        TextView tvPositive = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_positive);
        TextView tvNegative = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_negative);
        final EditText etInput = (EditText) dialogLayout.findViewById(melnevex.lib.R.id.et_input);

        Typeface fontBold = Typeface.createFromAsset(context.getAssets(),
                FONT_BOLD_PATH);
        Typeface font = Typeface.createFromAsset(context.getAssets(),
                FONT_REGULAR_PATH);

        tvTitle.setTypeface(fontBold);
        tvPositive.setTypeface(font);
        tvNegative.setTypeface(font);
        etInput.setTypeface(font);

        tvTitle.setText(title);
        tvPositive.setText(message);
        tvNegative.setText(positiveText);
        // Same cursor-at-end prefill; a null defaultName leaves the field empty as inflated.
        if (defaultName != null) {
            etInput.setText(defaultName);
            etInput.setSelection(etInput.getText().length());
        }

        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveInputListener != null) {
                    positiveInputListener.clickPositive(etInput, dialog);
                }

            }
        });
        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeInputListener != null)
                    negativeInputListener.clickNegative(etInput, dialog);
            }
        });

        // Back cancels and touches outside are ignored, as in the other input dialogs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (!setWidth)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        else
            lp.width = ScreenUtils.dpToPx(500, context);
        // Size is applied only when the dialog is actually shown; a finishing activity leaves it
        // unshown.
        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
            dialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Builds a list dialog and returns its ListView, so the caller can attach an adapter and item
     * listeners after the dialog is already showing. A null return means nothing was shown, either
     * because the context was null or the activity was finishing, so callers have to check the
     * return value. The cancel action leaves the dialog open for its listener to dismiss; the
     * confirm action dismisses after its listener returns.
     */
    public static ListView showListDialog(Context context, String title, String message, String positiveText,
                                          DialogHelper.CancelActionListener cancelActionListener, DialogHelper.ConfirmActionListener confirmActionListener, boolean setWidth) {
        if (context == null)
            return null;

        final Dialog dialog = new Dialog(context);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = inflater.inflate(melnevex.lib.R.layout.dialog_list, null);

        TextView tvTitle = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_title);
        TextView tvPositive = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_positive);
        TextView tvNegative = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_negative);
        final ListView listView = (ListView) dialogLayout.findViewById(melnevex.lib.R.id.lv_items);

        Typeface fontBold = Typeface.createFromAsset(context.getAssets(),
                FONT_BOLD_PATH);
        Typeface font = Typeface.createFromAsset(context.getAssets(),
                FONT_REGULAR_PATH);

        tvTitle.setTypeface(fontBold);
        tvPositive.setTypeface(font);
        tvNegative.setTypeface(font);

        tvTitle.setText(title);
        tvPositive.setText(message);
        tvNegative.setText(positiveText);

        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the Dialog because this handler does not dismiss it.
                if (cancelActionListener != null) {
                    cancelActionListener.onCancelAction(dialog);
                }

            }
        });
        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm listener runs before dismiss, so it can still use the list while the
                // dialog is up.
                if (confirmActionListener != null)
                    confirmActionListener.onConfirmAction(dialog);
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // setWidth true also caps the list: its existing layout params get the dpToPx height for
        // 250, so a long adapter scrolls inside a fixed box instead of growing the dialog. With
        // false, the list keeps its layout height and the dialog spans the window width.
        if (!setWidth)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        else {
            // The params object is edited in place before show(), so the first layout pass already
            // uses the new height.
            ViewGroup.LayoutParams listParam = listView.getLayoutParams();
            listParam.height = ScreenUtils.dpToPx(250, context);
            lp.width = ScreenUtils.dpToPx(500, context);
        }
        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
            dialog.getWindow().setAttributes(lp);
            // The ListView comes back only after show(), and an adapter set on it afterwards is
            // drawn on the next layout.
            return listView;
        }
        return null;
    }

    /**
     * Icon variant of the list dialog: the title image triggers the cancel action without
     * dismissing, the text button confirms and then dismisses, and the third image triggers the
     * third action without dismissing. The ListView is returned under the same null rules as
     * showListDialog.
     */
    public static ListView showListDialogWithIcons(Context context, String title, String message, String positiveText, String thirdDrawableId,
                                                   DialogHelper.CancelActionListener cancelActionListener, DialogHelper.ConfirmActionListener confirmActionListener,
                                                   DialogHelper.ThirdActionListener thirdActionListener, boolean setWidth) {
        if (context == null)
            return null;

        final Dialog dialog = new Dialog(context);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = inflater.inflate(melnevex.lib.R.layout.dialog_list_icons, null);

        TextView tvTitle = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_title);
        ImageView ivTitle = (ImageView) dialogLayout.findViewById(melnevex.lib.R.id.iv_title_action);
        TextView tvPositive = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_negative);
        ImageView ivThird = (ImageView) dialogLayout.findViewById(melnevex.lib.R.id.iv_third_action);
        final ListView listView = (ListView) dialogLayout.findViewById(melnevex.lib.R.id.lv_items);

        Typeface fontBold = Typeface.createFromAsset(context.getAssets(),
                FONT_BOLD_PATH);
        Typeface font = Typeface.createFromAsset(context.getAssets(),
                FONT_REGULAR_PATH);

        tvPositive.setTypeface(font);

        tvTitle.setText(title);
        tvPositive.setText(positiveText);
        // Any non-empty thirdDrawableId makes iv_third_action visible; a null or empty one leaves
        // it as the layout declares.
        if(thirdDrawableId != null && !thirdDrawableId.isEmpty())
        ivThird.setVisibility(View.VISIBLE);

        ivTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelActionListener != null)
                    cancelActionListener.onCancelAction(dialog);
            }
        });

        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm listener runs first, then the dialog closes even when no listener
                // was given.
                if (confirmActionListener != null) {
                    confirmActionListener.onConfirmAction(dialog);
                }
                dialog.dismiss();
            }
        });

        ivThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thirdActionListener != null) {
                    // The third action leaves the dialog open; its listener receives the Dialog in
                    // order to close it.
                    thirdActionListener.onNeutralAction(dialog);
                }
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Same width and list-height rule as showListDialog.
        if (!setWidth)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        else {
            ViewGroup.LayoutParams listParam = listView.getLayoutParams();
            listParam.height = ScreenUtils.dpToPx(250, context);
            lp.width = ScreenUtils.dpToPx(500, context);
        }
        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
            dialog.getWindow().setAttributes(lp);
            return listView;
        }
        return null;
    }

    /**
     * Uses the same dialog_list layout as showListDialog, plus a tv_extra button that appears only
     * when extraText has text and is routed to thirdActionListener without dismissing. The confirm
     * action still dismisses after its listener, and the return value follows the same null rules.
     */
    public static ListView showListDialogWithExtra(Context context, String title, String message, String positiveText, String extraText,
                                                   DialogHelper.CancelActionListener cancelActionListener, DialogHelper.ConfirmActionListener confirmActionListener,
                                                   DialogHelper.ThirdActionListener thirdActionListener, boolean setWidth) {
        if (context == null)
            return null;

        final Dialog dialog = new Dialog(context);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = inflater.inflate(melnevex.lib.R.layout.dialog_list, null);

        TextView tvTitle = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_title);
        TextView tvPositive = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_positive);
        TextView tvNegative = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_negative);
        TextView tvExtra = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_extra);
        final ListView listView = (ListView) dialogLayout.findViewById(melnevex.lib.R.id.lv_items);

        Typeface fontBold = Typeface.createFromAsset(context.getAssets(),
                FONT_BOLD_PATH);
        Typeface font = Typeface.createFromAsset(context.getAssets(),
                FONT_REGULAR_PATH);

        tvTitle.setTypeface(fontBold);
        tvPositive.setTypeface(font);
        tvNegative.setTypeface(font);
        tvExtra.setTypeface(font);

        tvTitle.setText(title);
        tvPositive.setText(message);
        tvNegative.setText(positiveText);
        // The extra button's typeface was already set above, so showing it only needs visibility
        // and text.
        if(extraText != null && !extraText.isEmpty()) {
            tvExtra.setVisibility(View.VISIBLE);
            tvExtra.setText(extraText);
        }

        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelActionListener != null) {
                    cancelActionListener.onCancelAction(dialog);
                }

            }
        });
        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmActionListener != null)
                    confirmActionListener.onConfirmAction(dialog);
                dialog.dismiss();
            }
        });

        tvExtra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third action leaves the dialog open, like the cancel action above.
                if (thirdActionListener != null)
                    thirdActionListener.onNeutralAction(dialog);
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Full window width when setWidth is false; otherwise the dpToPx widths for 500 with the
        // list capped at the value for 250.
        if (!setWidth)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        else {
            ViewGroup.LayoutParams listParam = listView.getLayoutParams();
            listParam.height = ScreenUtils.dpToPx(250, context);
            lp.width = ScreenUtils.dpToPx(500, context);
        }
        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
            dialog.getWindow().setAttributes(lp);
            return listView;
        }
        return null;
    }

    /**
     * Shows a custom alert immediately. Both buttons call their listener first and then dismiss,
     * so listeners need not close it. Unlike the other show methods, it checks for a finishing
     * activity before building anything.
     */
    public static void showAlertDialog(final Context context, boolean showNegative, String title, String message, String confirm, String cancel,
                                       boolean isCancelableOnTouchOutside, boolean
                                               isCancelable, PositiveClickListener positiveClickListener, NegativeClickListener negativeClickListener) {
        if (context == null || ((Activity) context).isFinishing())
            return;

        final Dialog dialog = new Dialog(context);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = inflater.inflate(melnevex.lib.R.layout.dialog_alert, null);

        TextView tvTitle = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_title);
        TextView tvMsg = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_message);
        TextView tvAccept = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_positive);
        TextView tvDecline = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_negative);

        Typeface fontBold = Typeface.createFromAsset(context.getAssets(),
                FONT_BOLD_PATH);
        Typeface font = Typeface.createFromAsset(context.getAssets(),
                FONT_REGULAR_PATH);

        tvTitle.setTypeface(fontBold);
        tvMsg.setTypeface(font);
        tvAccept.setTypeface(font);
        tvDecline.setTypeface(font);

        // A null or empty title hides the title view with GONE, so it takes no space in the
        // layout.
        if (title != null && !title.isEmpty()) {
            tvTitle.setText(title);
        } else
            tvTitle.setVisibility(View.GONE);

        tvMsg.setText(message);
        tvAccept.setText(confirm);
        tvDecline.setText(cancel);

        tvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveClickListener != null)
                    positiveClickListener.clickPositive();
                dialog.dismiss();
            }
        });

        // With showNegative false the decline view is hidden and gets no click handler, leaving a
        // single-button alert.
        if (showNegative) {
            tvDecline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeClickListener != null)
                        negativeClickListener.clickNegative();
                    dialog.dismiss();
                }
            });
        } else {
            tvDecline.setVisibility(View.GONE);
        }

        // The first call is overridden: the touch-outside flag is set again from the
        // parameter, and the back key follows isCancelable, set last because a touch-outside
        // flag of true makes the dialog cancelable again.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCanceledOnTouchOutside(isCancelableOnTouchOutside);
        dialog.setCancelable(isCancelable);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // Content is set after requestFeature above, as the window requires.
        dialog.setContentView(dialogLayout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The activity is checked again right before show(), after the dialog has been built.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Builds a platform-styled AlertDialog without showing it, returning null for a null or
     * finishing activity; the caller has to call show(). Each of the three buttons is added only
     * when its has-flag is true, and each calls its listener, if any, before dismissing.
     */
    public static AlertDialog createAlertDialog(Activity activity, boolean hasPositive, boolean hasNegative, boolean hasNeutral, String title, String message, String positiveText,
                                                String negativeText, String neutralText, boolean cancellOnTouch, boolean cancellable,
                                                final PositiveClickListener positiveClickListener, final NegativeClickListener negativeClickListener, final NeutralClickListener neutralClickListener, final DialogInterface.OnCancelListener onCancelListener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The title is wrapped in a black font tag and parsed as HTML, so any markup inside title
        // is interpreted rather than shown literally, and the title renders black whatever the
        // theme's title color is.
        Spanned textSpan = Html.fromHtml("<font color='#000000'>" + title + "</font>");
        builder.setTitle(textSpan);

        builder.setMessage(message);
        // When a has-flag is false, its text and listener are not used and that button is absent.
        if (hasPositive) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveClickListener != null)
                        positiveClickListener.clickPositive();
                    dialog.dismiss();
                }
            });
        }
        if (hasNeutral) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (neutralClickListener != null)
                        neutralClickListener.clickNeutral();
                    dialog.dismiss();
                }
            });
        }

        if (hasNegative) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeClickListener != null)
                        negativeClickListener.clickNegative();
                    dialog.dismiss();
                }
            });
        }

        // onCancelListener fires for back-key or touch-outside cancellation, not for button
        // clicks, which dismiss rather than cancel.
        builder.setOnCancelListener(onCancelListener);
        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(cancellOnTouch);
        // setCancelable runs last, so a false cancellable is not undone by a true cancellOnTouch.
        alert.setCancelable(cancellable);
        return alert;
    }

    /**
     * Returns an unshown AlertDialog about the missing Wi-Fi, or null for a null or finishing
     * activity. Title, message and the positive and negative labels come from library string
     * resources, and every button dismisses after its listener.
     */
    public static Dialog showWifiDialog(final Activity activity, final PositiveClickListener positiveClickListener,
                                                              final NegativeClickListener negativeClickListener,
                                        final NeutralClickListener neutralClickListener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        Dialog alert = new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(melnevex.lib.R.string.app_store_setting_no_wifi_title))
                .setMessage(activity.getResources().getString(melnevex.lib.R.string.app_store_setting_no_wifi_message))
                .setPositiveButton(activity.getResources().getString(melnevex.lib.R.string.app_store_setting_no_wifi_button_positive),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (positiveClickListener != null)
                                    positiveClickListener.clickPositive();
                                dialog.dismiss();
                            }
                        })
                .setNeutralButton("Set up Wi-Fi", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The neutral button starts the system Wi-Fi settings screen before its
                        // listener runs, so the listener sees the settings launch already
                        // requested.
                        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        if (neutralClickListener != null)
                            neutralClickListener.clickNeutral();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(activity.getResources().getString(melnevex.lib.R.string.app_store_setting_no_wifi_button_negative),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (negativeClickListener != null)
                                    negativeClickListener.clickNegative();
                                dialog.dismiss();
                            }
                        })
                .create();

        return alert;
    }

    // Builds the dialog without showing it; the caller decides when to show.
    public static Dialog buildDialog(final Activity activity, boolean showNegative, String title, String message, String confirm, String cancel,
                                     boolean isCancelableOnTouchOutside, boolean isCancelable, PositiveClickListener positiveClickListener,
                                     NegativeClickListener negativeClickListener, DialogInterface.OnCancelListener cancelListener) {
        // Returns null for a null or finishing activity, so callers have to check before calling
        // show().
        if (activity == null || activity.isFinishing())
            return null;

        final Dialog dialog = new Dialog(activity);
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = inflater.inflate(melnevex.lib.R.layout.dialog_alert, null);

        TextView tvTitle = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_title);
        TextView tvMsg = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_message);
        TextView tvAccept = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_positive);
        TextView tvDecline = (TextView) dialogLayout.findViewById(melnevex.lib.R.id.tv_negative);

        // Fonts are loaded from the activity's assets on every build, as in the show methods.
        Typeface fontBold = Typeface.createFromAsset(activity.getAssets(), FONT_BOLD_PATH);
        Typeface font = Typeface.createFromAsset(activity.getAssets(), FONT_REGULAR_PATH);

        tvTitle.setTypeface(fontBold);
        tvMsg.setTypeface(font);
        tvAccept.setTypeface(font);
        tvDecline.setTypeface(font);

        if (title != null && !title.isEmpty()) {
            tvTitle.setText(title);
        } else
            tvTitle.setVisibility(View.GONE);
        tvMsg.setText(message);
        tvAccept.setText(confirm);
        tvDecline.setText(cancel);

        tvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveClickListener != null)
                    positiveClickListener.clickPositive();
                dialog.dismiss();
            }
        });

        // With showNegative false the decline view is hidden and gets no handler, as in
        // showAlertDialog.
        if (showNegative) {
            tvDecline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeClickListener != null)
                        negativeClickListener.clickNegative();
                    dialog.dismiss();
                }
            });
        } else {
            tvDecline.setVisibility(View.GONE);
        }
        // Order matters here: setCanceledOnTouchOutside(true) also makes the dialog cancelable, so
        // a true isCancelableOnTouchOutside overrides a false isCancelable.
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCancelableOnTouchOutside);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);

        // Set only when given; it fires for back-key or outside-touch cancellation, not for the
        // two buttons, which dismiss.
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return dialog;
    }


    /**
     * Called by the positive view of the input dialogs with the field and its dialog; reading
     * et.getText() and calling dialog.dismiss() are left to the implementation.
     */
    public interface PositiveInputListener {
        public void clickPositive(EditText et, Dialog dialog);
    }

    /**
     * Called by the tv_extra view of the input dialogs, with the same contract as
     * PositiveInputListener.
     */
    public interface ExtraInputListener {
        public void onExtraInput(EditText et, Dialog dialog);
    }

    /**
     * Negative counterpart; the dialog also stays open unless the implementation dismisses it.
     */
    public interface NegativeInputListener {
        public void clickNegative(EditText et, Dialog dialog);
    }

    /**
     * Receives the Dialog because the handlers that call it do not dismiss, so the implementation
     * closes it when needed.
     */
    public interface CancelActionListener {
        public void onCancelAction(Dialog dialog);
    }

    /**
     * Called before the list dialogs dismiss themselves, so the implementation need not dismiss.
     */
    public interface ConfirmActionListener {
        public void onConfirmAction(Dialog dialog);
    }

    /**
     * Called by the third image or the extra text of the list dialogs, after which the dialog
     * stays open.
     */
    public interface ThirdActionListener {
        public void onNeutralAction(Dialog dialog);
    }

    /**
     * Receives the remember checkbox state at the moment accept was clicked, and the dialog
     * dismisses right after.
     */
    public interface AcceptWarningListener {
        void onAccept(boolean isRememberMe);
    }

    /**
     * Decline counterpart with the same checkbox rule; showContentWarning's implementation also
     * enables parental control.
     */
    public interface DeclineWarningListener {
        void onDecline(boolean isRememberMe);
    }

    /**
     * Called with no arguments by the alert dialogs just before they dismiss.
     */
    public interface PositiveClickListener {
        public void clickPositive();
    }

    /**
     * Runs only when the negative button exists, since hidden or absent negative buttons get no
     * handler.
     */
    public interface NegativeClickListener {
        public void clickNegative();
    }

    /**
     * Used by createAlertDialog and showWifiDialog; in the Wi-Fi dialog it runs after the settings
     * screen has been started.
     */
    public interface NeutralClickListener {
        public void clickNeutral();
    }

}
