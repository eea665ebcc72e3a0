/*
 * Shows modal prompt dialogs from static helpers and blocks repeats of the same message. Most
 * helpers pass the message to isShowing, which records a timestamp in the shared isDialogShow map
 * and refuses a second show of an equal key within SAME_DLG_SHOW_TIMES. Each helper then checks
 * UIUtils.isTopActivity, builds a MyAlertDialog, and wires its buttons so that the caller's
 * listener runs first, then the dialog is dismissed and dismissDlg drops the key. The dismiss
 * listener also drops the key, so closing with back or an outside touch frees the message too.
 * onShowMoreDlg, the custom-view helpers and the edit-dialog helpers skip the map entirely.
 */
package com.xm.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.xm.UIUtils;
import com.xm.uilibrary.R;

import java.util.HashMap;

public class PromptDlg extends BaseDlg
{
    /**
     * Window in milliseconds: 500 * 10 = 5000 ms, during which a second request with an equal key
     * is refused while the first key is still recorded.
     */
    private static final int SAME_DLG_SHOW_TIMES = 500 * 10;

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
     */
    private static final int SHOW_NOTIFICATION_PERMISSION_TIPS_INTERVAL = 30 * 60 * 1000;

    /**
     * Maps a dialog key (the message String or Spanned) to the System.currentTimeMillis() of its
     * last accepted show. Keys are compared with equals/hashCode, so two equal message strings
     * share one entry. An entry stays until dismissDlg removes it. A refused call does not refresh
     * the stored time.
     */
    private static HashMap<Object, Long> isDialogShow = new HashMap<>();

    /**
     * Returns true if a dialog with the same key was shown within SAME_DLG_SHOW_TIMES ms;
     * otherwise records the current time for the key.
     */
    private static boolean isShowing(Object o)
    {
        // The map is created in its initializer, so this branch only runs if something sets the
        // field to null. In that case no dialog counts as showing.
        if (isDialogShow == null)
        {
            return false;
        }

        synchronized (isDialogShow)
        {
            // Example: a message is accepted at t=0 and is still open. A call at t=3000 gives 3000
            // <= 5000 and is refused. A call at t=6000 gives 6000 > 5000, so it passes, overwrites
            // the time and shows a second dialog. Once the first dialog's key has been removed,
            // the next call passes at once.
            if (isDialogShow.containsKey(o) && ((System.currentTimeMillis() - isDialogShow.get(o)) <= SAME_DLG_SHOW_TIMES))
                return true;
        }

        // The key is recorded before the caller reaches its top-activity check. If a caller
        // returns there, or throws before show(), no listener exists to remove the key, so repeats
        // of that message are refused for the next 5000 ms.
        isDialogShow.put(o, System.currentTimeMillis());

        return false;
    }

    /**
     * Reports whether any key is recorded. That means some dialog passed isShowing and has not yet
     * been through dismissDlg, including a call that stopped at the top-activity check.
     */
    public static boolean haveDlgShow()
    {
        if (isDialogShow == null)
        {
            return false;
        }

        synchronized (isDialogShow)
        {
            return !isDialogShow.isEmpty();
        }
    }

    /**
     * Removes the key so the same message can be shown again immediately. A missing key is
     * ignored, so the button handler and the dismiss listener can both call this for one dialog
     * without harm.
     */
    private static void dismissDlg(Object o)
    {
        if (isDialogShow == null)
        {
            return;
        }

        synchronized (isDialogShow)
        {
            if (isDialogShow.containsKey(o))
                isDialogShow.remove(o);
        }
    }

    /**
     * One-button prompt titled with msg whose OK button runs ls; cancelable decides whether back
     * and outside touches may close it.
     */
    public static final void onShow(Context context, final String msg, final OnClickListener ls, boolean cancelable)
    {
        // Checked before the try block, so a refused repeat returns silently without touching the
        // context.
        if (isShowing(msg)) return;
        try
        {
            // Nothing is shown unless context is the top activity; the call then returns quietly.
            if (!UIUtils.isTopActivity(context))
            {
                return;
            }
            // Declared final because the anonymous button handler below calls dismiss on it.
            final MyAlertDialog dialog = new MyAlertDialog(context);
            dialog.setTitle(msg);
            dialog.setPositiveButton(context.getString(R.string.ok), new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The caller's listener runs before dismiss(), so it sees the dialog still
                    // open; a null listener just closes the dialog.
                    if (ls != null)
                    {
                        ls.onClick(v);
                    }
                    dialog.dismiss();
                    dismissDlg(msg);
                }
            });
            // Covers closes that do not pass through a button, such as back or an outside touch,
            // so the key is freed in every case.
            dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener()
            {

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    dismissDlg(msg);
                }
            });

            dialog.setCancelable(cancelable);
            dialog.show();
        } catch (Exception e)
        {
            // Any exception while building or showing the dialog is printed and swallowed, so
            // callers get no error signal.
            e.printStackTrace();
        }
    }

    /**
     * Shared across all dialogs. It is written only by the checkbox variant's negative button,
     * just before the caller's cancel listener runs, so that listener can read the checkbox state.
     * Otherwise it holds the last value written.
     */
    public static boolean mNotAgainIsChecked = false;

    /**
     * Two-button OK/Cancel prompt with caller-chosen cancelability; each button runs its own
     * listener before closing.
     */
    public static final void onShow(Context context, final String msg, final OnClickListener ok, final OnClickListener cancel, boolean cancelable)
    {
        if (isShowing(msg)) return;
        try
        {
            if (!UIUtils.isTopActivity(context))
            {
                return;
            }
            final MyAlertDialog dialog = new MyAlertDialog(context);
            dialog.setTitle(msg);
            dialog.setPositiveButton(context.getString(R.string.ok), new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (ok != null)
                    {
                        ok.onClick(v);
                    }
                    dialog.dismiss();
                    dismissDlg(msg);
                }
            });
            dialog.setNegativeButton(context.getString(R.string.cancel), new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (cancel != null)
                    {
                        cancel.onClick(v);
                    }
                    dialog.dismiss();
                    dismissDlg(msg);
                }
            });
            dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener()
            {

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    dismissDlg(msg);
                }
            });
            dialog.setCancelable(cancelable);
            dialog.show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Two-button prompt with caller-supplied button captions, in which cancel_str labels the
     * negative button and ok_str the positive one; note the parameter order cancel-then-ok for
     * both captions and listeners.
     */
    public static final void onShow(Context context, final String msg, String cancel_str, String ok_str, final OnClickListener cancel,
            final OnClickListener ok, boolean cancelable)
    {
        if (isShowing(msg)) return;
        try
        {
            if (!UIUtils.isTopActivity(context))
            {
                return;
            }
            // Not declared final, yet the handlers below still use it. It is effectively final
            // because it is never reassigned.
            MyAlertDialog dialog = new MyAlertDialog(context);
            dialog.setTitle(msg);
            dialog.setNegativeButton(cancel_str, new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (cancel != null)
                    {
                        cancel.onClick(v);
                    }
                    dialog.dismiss();
                    dismissDlg(msg);
                }
            });
            dialog.setPositiveButton(ok_str, new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (ok != null)
                    {
                        ok.onClick(v);
                    }
                    dialog.dismiss();
                    dismissDlg(msg);
                }
            });
            dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener()
            {

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    dismissDlg(msg);
                }
            });

            dialog.setCancelable(cancelable);
            dialog.show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Single OK button, always cancelable by back or an outside touch.
     */
    public static final void onShow(Context context, final String msg, final OnClickListener ls)
    {
        if (isShowing(msg)) return;
        try
        {
            if (!UIUtils.isTopActivity(context))
            {
                return;
            }
            final MyAlertDialog dialog = new MyAlertDialog(context);
            dialog.setTitle(msg);
            dialog.setPositiveButton(context.getString(R.string.ok), new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (ls != null)
                    {
                        ls.onClick(v);
                    }
                    dialog.dismiss();
                    dismissDlg(msg);
                }
            });
            dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener()
            {

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    dismissDlg(msg);
                }
            });
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * OK/Cancel prompt that is always cancelable. Its dismiss listener also calls dismiss on the
     * DialogInterface it receives before freeing the key.
     */
    public static final void onShow(Context context, final String msg, final OnClickListener ok, final OnClickListener cancel)
    {
        if (isShowing(msg)) return;
        try
        {
            if (!UIUtils.isTopActivity(context))
            {
                return;
            }
            final MyAlertDialog dialog = new MyAlertDialog(context);
            dialog.setTitle(msg);
            dialog.setPositiveButton(context.getString(R.string.ok), new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (ok != null)
                    {
                        ok.onClick(v);
                    }
                    dialog.dismiss();
                    dismissDlg(msg);
                }
            });
            dialog.setNegativeButton(context.getString(R.string.cancel), new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (cancel != null)
                    {
                        cancel.onClick(v);
                    }
                    dialog.dismiss();
                    dismissDlg(msg);
                }
            });
            dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener()
            {

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    dialog.dismiss();
                    dismissDlg(msg);
                }
            });
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The key for msg is cleared by the two buttons and, on back or an outside touch, by the
     * dismiss listener.
     */
    public static final void onShow(Context context, final String msg, final OnClickListener ok, final OnClickListener cancel,
            final int msgGravity)
    {
        // The key is checked before the top-activity test, like in the other keyed variants.
        if (isShowing(msg)) return;
        try
        {
            if (!UIUtils.isTopActivity(context))
            {
                return;
            }
            final MyAlertDialog dialog = new MyAlertDialog(context);
            dialog.setTitle(msg);
            dialog.setPositiveButton(context.getString(R.string.ok), new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (ok != null)
                    {
                        ok.onClick(v);
                    }
                    dialog.dismiss();
                    dismissDlg(msg);
                }
            });
            dialog.setNegativeButton(context.getString(R.string.cancel), new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (cancel != null)
                    {
                        cancel.onClick(v);
                    }
                    dialog.dismiss();
                    dismissDlg(msg);
                }
            });
            dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener()
            {

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    dismissDlg(msg);
                }
            });
            dialog.setCancelable(true);
            dialog.show();
            // The title gravity is set after show(), so it is applied to a dialog that is already
            // visible.
            dialog.setTitleGravity(msgGravity);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same as the caption variant with a cancelable flag, but the dialog is always cancelable.
     */
    public static final void onShow(Context context, final String msg, String cancel_str, String ok_str, final OnClickListener cancel,
            final OnClickListener ok)
    {
        if (isShowing(msg)) return;
        try
        {
            if (!UIUtils.isTopActivity(context))
            {
                return;
            }
            MyAlertDialog dialog = new MyAlertDialog(context);
            dialog.setTitle(msg);
            dialog.setNegativeButton(cancel_str, new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (cancel != null)
                    {
                        cancel.onClick(v);
                    }
                    dialog.dismiss();
                    dismissDlg(msg);
                }
            });
            dialog.setPositiveButton(ok_str, new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (ok != null)
                    {
                        ok.onClick(v);
                    }
                    dialog.dismiss();
                    dismissDlg(msg);
                }
            });
            dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener()
            {

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    dismissDlg(msg);
                }
            });

            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Two-button prompt with custom captions that also starts MyAlertDialog's cancel countdown for
     * the given duration.
     */
    public static final void onShowAndAutoDismiss(Context context, final String msg, String cancel_str, String ok_str, long time,
            final OnClickListener cancel, final OnClickListener ok)
    {
        if (isShowing(msg))
            return;
        // A non-positive time rejects the call. This check runs after isShowing has already
        // recorded the key, so the message is still refused for 5000 ms afterwards.
        if (time <= 0)
            return;
        try
        {
            if (!UIUtils.isTopActivity(context))
            {
                return;
            }
            MyAlertDialog dialog = new MyAlertDialog(context);
            dialog.setTitle(msg);
            dialog.setNegativeButton(cancel_str, new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (cancel != null)
                    {
                        cancel.onClick(v);
                    }
                    dialog.dismiss();
                    dismissDlg(msg);
                }
            });
            dialog.setPositiveButton(ok_str, new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (ok != null)
                    {
                        ok.onClick(v);
                    }
                    dialog.dismiss();
                    dismissDlg(msg);
                }
            });
            dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener()
            {

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    dismissDlg(msg);
                }
            });

            // Not cancelable, so back and outside touches cannot close it; it closes only through
            // a button, the countdown or code calling dismiss.
            dialog.setCancelable(false);
            dialog.show();
            // The countdown starts only after show(), with time passed unchanged.
            dialog.showCancelCountDown(time);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * One-button prompt. cancel_color is a color resource id resolved through
     * getResources().getColor and applied to both buttons. The positive button is hidden, so only
     * the negative button labelled cancel_str stays. visibility and checkboxText control the "not
     * again" checkbox.
     */
    public static final void onShow(Context context, final String msg, String cancel_str, int cancel_color, int visibility,
            String checkboxText, final OnClickListener cancel)
    {
        if (isShowing(msg)) return;
        try
        {
            if (!UIUtils.isTopActivity(context))
            {
                return;
            }
            final MyAlertDialog dialog = new MyAlertDialog(context);
            dialog.setTitle(msg);
            dialog.setButtonTextColor(context.getResources().getColor(cancel_color), context.getResources().getColor(cancel_color));
            dialog.HidePositiveButton();
            dialog.setNotAgainVisibility(visibility, checkboxText);
            dialog.setNegativeButton(cancel_str, new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The checkbox state is copied into the static field before the listener runs,
                    // so cancel can read mNotAgainIsChecked. Closing by back or an outside touch
                    // skips this line and leaves the field unchanged.
                    mNotAgainIsChecked = dialog.isNotAgainChecked();
                    if (cancel != null)
                    {
                        cancel.onClick(v);
                    }
                    dialog.dismiss();
                    dismissDlg(msg);
                }
            });
            dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener()
            {

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    dismissDlg(msg);
                }
            });

            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Three-button prompt with OK, Cancel and a centre button labelled with R.string.never_show,
     * each running its own listener; always cancelable.
     */
    public static final void onShow(Context context, final String msg, final OnClickListener ok, final OnClickListener cancel, final OnClickListener neverShow)
    {
        if (isShowing(msg)) return;
        try
        {
            if (!UIUtils.isTopActivity(context))
            {
                return;
            }
            final MyAlertDialog dialog = new MyAlertDialog(context);
            dialog.setTitle(msg);
            dialog.setPositiveButton(context.getString(R.string.ok), new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (ok != null)
                    {
                        ok.onClick(v);
                    }
                    dialog.dismiss();
                    dismissDlg(msg);
                }
            });

            dialog.setNegativeButton(context.getString(R.string.cancel), new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (cancel != null)
                    {
                        cancel.onClick(v);
                    }
                    dialog.dismiss();
                    dismissDlg(msg);
                }
            });
            dialog.setCenterButton(context.getString(R.string.never_show), new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (neverShow != null)
                    {
                        neverShow.onClick(v);
                    }
                    dialog.dismiss();
                    dismissDlg(msg);
                }
            });
            dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener()
            {

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    dismissDlg(msg);
                }
            });
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * OK/Cancel prompt that bypasses the duplicate check: repeated calls with the same msg each
     * open a new dialog, and nothing is recorded in isDialogShow, so haveDlgShow is not affected.
     */
    public static final void onShowMoreDlg(Context context, String msg, final OnClickListener ok, final OnClickListener cancel)
    {
        try
        {
            if (!UIUtils.isTopActivity(context))
            {
                return;
            }
            final MyAlertDialog dialog = new MyAlertDialog(context);
            dialog.setTitle(msg);
            dialog.setPositiveButton(context.getString(R.string.ok), new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (ok != null)
                    {
                        ok.onClick(v);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton(context.getString(R.string.cancel), new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (cancel != null)
                    {
                        cancel.onClick(v);
                    }
                    dialog.dismiss();
                }
            });
            // The dismiss listener is empty because there is no key to free.
            dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener()
            {

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                }
            });
            // Not cancelable, so the user must choose one of the two buttons.
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Shows contentView in a cancelable dialog at the style's default size with no dismiss
     * callback.
     */
    public static Dialog onShow(final Context context, final View contentView)
    {
        return onShow(context, contentView, 0, 0, true, null);
    }

    public static Dialog onShow(final Context context, final View contentView, boolean cancelable,
            final DialogInterface.OnDismissListener onDismissListener)
    {
        return onShow(context, contentView, 0, 0, cancelable, onDismissListener);
    }

    /**
     * Shows an arbitrary view in a dialog using R.style.custom_dialog and returns it, or null when
     * context is not the top activity or an exception occurs. Width and height are pixel values
     * for the window layout params, where 0 means leave that dimension as the style gives it.
     */
    public static Dialog onShow(final Context context, final View contentView, int width, int height, boolean cancelable,
            final DialogInterface.OnDismissListener onDismissListener)
    {
        try
        {
            if (!UIUtils.isTopActivity(context))
            {
                return null;
            }
            final Dialog dialog = new Dialog(context, R.style.custom_dialog);
            dialog.setContentView(contentView);

            Window window = dialog.getWindow();
            // The params are touched only when a size is given. For example, width=600 and
            // height=0 centres the window and sets its width to 600, leaving the height unchanged.
            if (width != 0 || height != 0)
            {
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.CENTER;
                if (width != 0)
                    params.width = width;
                if (height != 0)
                    params.height = height;
                window.setAttributes(params);
            }
            // A transparent window background means only contentView draws the dialog's
            // appearance.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
            // Registered after show(), but it still covers the later dismiss of this dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    // The caller's listener runs first, while contentView is still attached.
                    if (onDismissListener != null)
                    {
                        onDismissListener.onDismiss(dialog);
                    }
                    ((ViewGroup) contentView.getParent()).removeAllViews();
                }
            });

            // Cancelability is applied after show() and so takes effect for the visible dialog.
            dialog.setCancelable(cancelable);
            return dialog;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as the String caption variant, but the title is styled text. The Spanned itself is the
     * key in isDialogShow, so duplicates are judged by that object's equals/hashCode.
     */
    public static final void onShow(Context context, final Spanned msg, String cancel_str, String ok_str, final OnClickListener cancel,
            final OnClickListener ok, boolean cancelable)
    {
        if (isShowing(msg)) return;
        try
        {
            if (!UIUtils.isTopActivity(context))
            {
                return;
            }
            MyAlertDialog dialog = new MyAlertDialog(context);
            dialog.setTitle(msg);
            dialog.setNegativeButton(cancel_str, new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (cancel != null)
                    {
                        cancel.onClick(v);
                    }
                    dialog.dismiss();
                    dismissDlg(msg);
                }
            });
            dialog.setPositiveButton(ok_str, new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (ok != null)
                    {
                        ok.onClick(v);
                    }
                    dialog.dismiss();
                    dismissDlg(msg);
                }
            });
            dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener()
            {

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    dismissDlg(msg);
                }
            });

            dialog.setCancelable(cancelable);
            dialog.show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Edit dialog without a dismiss callback; delegates with a null dismissListener.
     */
    public static final void onShowEditDialog(final Context context, String title, String content, final EditDialog.OnEditContentListener listener)
    {
        onShowEditDialog(context, title, content, listener, null);
    }

    /**
     * Shows the EditDialog obtained from getInstance, prefilled with title and content. This path
     * does not use isDialogShow, so repeated calls are not blocked here.
     */
    public static final void onShowEditDialog(final Context context, String title, String content, final EditDialog.OnEditContentListener listener,
            final EditDialog.OnDismissListener dismissListener)
    {
        // getInstance may return null; in that case the call returns without showing anything.
        final EditDialog dialog = EditDialog.getInstance(context);
        if (dialog != null)
        {
            dialog.setTitle(title);
            dialog.setInputText(content);
        }
        else
        {
            return;
        }
        dialog.setNegativeButton(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The negative button passes false, so the dismiss listener sees a cancel.
                dialog.dismiss(false);
            }
        });

        dialog.setPositiveButton(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // dismiss(true) marks the close as positive. The input text is read after
                // dismissing, so the EditDialog must keep its text after it is dismissed.
                dialog.dismiss(true);
                String content = dialog.getInputText();
                if (listener != null)
                {
                    // The listener gets the input text only from the positive button; a cancel or
                    // back close reports nothing here.
                    listener.onResult(content);
                }
            }

        });
        // Forwards every close, together with whether it came from the positive button, to the
        // optional dismissListener.
        dialog.setOnDismissListener(new com.xm.ui.widget.dialog.EditDialog.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog, boolean isPositive)
            {
                if (dismissListener != null)
                {
                    dismissListener.onDismiss(dialog, isPositive);
                }
            }
        });

        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * BaseDlg's click hook does nothing here because every dialog wires its own button listeners.
     */
    @Override
    public void onClick(View v)
    {
    }
}
