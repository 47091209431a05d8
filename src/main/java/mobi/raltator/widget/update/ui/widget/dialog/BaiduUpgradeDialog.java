/*
 * Custom dialog with two layouts chosen by a style code: a progressing layout with only a message,
 * or a holo layout with a title, a message, three buttons and two dividers. init inflates the
 * chosen layout and caches its views in fields. Every setter checks its view for null first, so a
 * call that does not fit the style is ignored silently. Button clicks are forwarded to optional
 * listener interfaces. The back key either dismisses the dialog or hands the decision to a
 * canceled listener.
 */
package mobi.raltator.widget.update.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.raltator.widget.update.R;

public class BaiduUpgradeDialog extends Dialog {

    /**
     * Each listener stays null until its set*Button call; a null listener makes that button's
     * click do nothing.
     */
    private BeautyDialogPositiveButtonListener positiveButtonListener;
    private BeautyDialogNeutralButtonListener neutralButtonListener;
    private BeautyDialogNegativeButtonListener negativeButtonListener;

    /**
     * Filled in by init. Under the progressing style only dialogLayout and dialogMessage are found
     * and the rest stay null.
     */
    private Button positiveButton;
    private Button neutralButton;
    private Button negativeButton;
    private ImageView negativeDivider;
    private ImageView neutralDivider;
    private TextView dialogTitle;
    private TextView dialogMessage;
    /**
     * Public, so callers can reach the root layout directly. It is null when the style is neither
     * known value.
     */
    public LinearLayout dialogLayout;

    /**
     * Values accepted by the constructor's style argument; each one picks a layout and so decides
     * which views exist.
     */
    public static final int DIALOG_STYLE_PROGRESSING = 0;
    public static final int DIALOG_STYLE_HOLO = 1;

    /**
     * When set, the back key calls it instead of dismissing the dialog.
     */
    private BeautyCanceledListener canceledListener;

    public BaiduUpgradeDialog(Context context, int style) {
        super(context, R.style.Baidu_Upgrade_Dialog);
        // Touches outside do not close the dialog unless
        // setBeautyDialogCanceledOnTouchOutside(true) is called later.
        setCanceledOnTouchOutside(false);
        init(style);
    }

    /**
     * Any other style value sets no content view and leaves every view field null, so all setters
     * below return without effect.
     */
    private void init(int style) {
        switch (style) {
            case DIALOG_STYLE_PROGRESSING: {
                initProgressingDialog();
                break;
            }
            case DIALOG_STYLE_HOLO: {
                initHoloDialog();
                break;
            }
            default: {

            }
        }
    }

    /**
     * The progressing layout has no title or buttons, so the title and button setters are no-ops
     * for this style.
     */
    private void initProgressingDialog() {
        setContentView(R.layout.baidu_upgrade_dialog_progressing);
        dialogLayout = (LinearLayout) findViewById(R.id.beauty_dialog_progressing_layout);
        dialogMessage = (TextView) findViewById(R.id.beauty_dialog_progressing_text);
    }

    /**
     * The click handlers are attached once here and read the listener fields at click time, so
     * listeners set afterwards still take effect.
     */
    private void initHoloDialog() {
        setContentView(R.layout.baidu_upgrade_dialog_holo);
        dialogLayout = (LinearLayout) findViewById(R.id.beauty_dialog_holo_layout);
        dialogTitle = (TextView) findViewById(R.id.beauty_dialog_holo_title_text);
        dialogMessage = (TextView) findViewById(R.id.beauty_dialog_holo_message_text);
        positiveButton = (Button) findViewById(R.id.dialog_positive_button);
        neutralButton = (Button) findViewById(R.id.dialog_neutral_button);
        negativeButton = (Button) findViewById(R.id.dialog_negative_button);

        negativeDivider = (ImageView) findViewById(R.id.dialog_negative_divider);
        neutralDivider = (ImageView) findViewById(R.id.dialog_neutral_divider);

        // Clicks only forward to the listener; nothing here dismisses the dialog, so a listener
        // has to call dismiss itself if it wants the dialog closed.
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (positiveButtonListener == null) {
                    return;
                }
                positiveButtonListener.onPositiveButtonDown();
            }
        });

        neutralButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (neutralButtonListener == null) {
                    return;
                }
                neutralButtonListener.onNeutralButtonDown();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (negativeButtonListener == null) {
                    return;
                }
                negativeButtonListener.onNegativeButtonDown();
            }
        });
    }
    
    /**
     * Callback for the back key, used in place of the default dismiss.
     */
    public interface BeautyCanceledListener {
        public void onCanceled();
    }

    public interface BeautyDialogPositiveButtonListener {
        public void onPositiveButtonDown();
    };

    public interface BeautyDialogNeutralButtonListener {
        public void onNeutralButtonDown();
    };

    public interface BeautyDialogNegativeButtonListener {
        public void onNegativeButtonDown();
    };

    /**
     * Lets callers undo the constructor's default of not cancelling on outside touches.
     */
    public void setBeautyDialogCanceledOnTouchOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    /**
     * The background setters act on the root layout and do nothing when the style set no layout.
     */
    public void setDialogBackgroundResource(int resid) {
        if (dialogLayout == null) {
            return;
        }
        dialogLayout.setBackgroundResource(resid);
    }

    public void setDialogBackgroundColor(int color) {
        if (dialogLayout == null) {
            return;
        }
        dialogLayout.setBackgroundColor(color);
    }

    /**
     * Writes into the layout's own title view rather than the window title, and is ignored when
     * the style has no title view.
     */
    public void setTitle(String title) {
        if (dialogTitle == null) {
            return;
        }
        dialogTitle.setText(title);
    }

    /**
     * Overrides Dialog.setTitle(int), so resource titles also go to the layout's title view rather
     * than the window.
     */
    @Override
    public void setTitle(int res) {
        if (dialogTitle == null) {
            return;
        }
        dialogTitle.setText(res);
    }

    public void setTitleColor(ColorStateList colors) {
        if (dialogTitle == null) {
            return;
        }
        dialogTitle.setTextColor(colors);
    }

    public void setTitleColor(int color) {
        if (dialogTitle == null) {
            return;
        }
        dialogTitle.setTextColor(color);
    }

    public void setTitleSize(float size) {
        if (dialogTitle == null) {
            return;
        }
        dialogTitle.setTextSize(size);
    }

    /**
     * Takes a TypedValue unit, e.g. COMPLEX_UNIT_SP with 16 gives 16sp, while the single-argument
     * form uses scaled pixels.
     */
    public void setTitleSize(int unit, float size) {
        if (dialogTitle == null) {
            return;
        }
        dialogTitle.setTextSize(unit, size);
    }

    public void setMessage(String message) {
        if (dialogMessage == null) {
            return;
        }
        dialogMessage.setText(message);
    }

    public void setMessage(int res) {
        if (dialogMessage == null) {
            return;
        }
        dialogMessage.setText(res);
    }

    public void setMessageColor(ColorStateList colors) {
        if (dialogMessage == null) {
            return;
        }
        dialogMessage.setTextColor(colors);
    }

    public void setMessageColor(int color) {
        if (dialogMessage == null) {
            return;
        }
        dialogMessage.setTextColor(color);
    }

    public void setMessageSize(float size) {
        if (dialogMessage == null) {
            return;
        }
        dialogMessage.setTextSize(size);
    }

    public void setMessageSize(int unit, float size) {
        if (dialogMessage == null) {
            return;
        }
        dialogMessage.setTextSize(unit, size);
    }

    /**
     * Applies to all three buttons whether or not they are shown, and skips any that the style
     * lacks.
     */
    public void setButtonTextColor(ColorStateList colors) {
        if (positiveButton != null) {
            positiveButton.setTextColor(colors);
        }

        if (negativeButton != null) {
            negativeButton.setTextColor(colors);
        }

        if (neutralButton != null) {
            neutralButton.setTextColor(colors);
        }
    }

    public void setButtonTextColor(int color) {
        if (positiveButton != null) {
            positiveButton.setTextColor(color);
        }

        if (negativeButton != null) {
            negativeButton.setTextColor(color);
        }

        if (neutralButton != null) {
            neutralButton.setTextColor(color);
        }
    }

    public void setButtonTextSize(float size) {
        if (positiveButton != null) {
            positiveButton.setTextSize(size);
        }

        if (negativeButton != null) {
            negativeButton.setTextSize(size);
        }

        if (neutralButton != null) {
            neutralButton.setTextSize(size);
        }
    }

    public void setButtonTextSize(int unit, float size) {
        if (positiveButton != null) {
            positiveButton.setTextSize(unit, size);
        }

        if (negativeButton != null) {
            negativeButton.setTextSize(unit, size);
        }

        if (neutralButton != null) {
            neutralButton.setTextSize(unit, size);
        }
    }

    /**
     * Each per-button background setter touches one button only and is ignored when the style has
     * no buttons.
     */
    public void setPositiveButtonBackgroundResource(int resid) {
        if (positiveButton == null) {
            return;
        }
        positiveButton.setBackgroundResource(resid);
    }

    public void setNegativeButtonBackgroundResource(int resid) {
        if (negativeButton == null) {
            return;
        }
        negativeButton.setBackgroundResource(resid);
    }

    public void setNeutralButtonBackgroundResource(int resid) {
        if (neutralButton == null) {
            return;
        }
        neutralButton.setBackgroundResource(resid);
    }

    /**
     * Sets only the text and listener. Unlike the negative and neutral setters it leaves
     * visibility alone, so the positive button shows as the layout defines it.
     */
    public void setPositiveButton(String text,
            BeautyDialogPositiveButtonListener positiveButtonListener) {
        if (positiveButton == null) {
            return;
        }
        positiveButton.setText(text);
        this.positiveButtonListener = positiveButtonListener;
    }

    /**
     * Makes the button and its divider visible, then stores the listener. Under the progressing
     * style nothing happens and the listener is not stored either.
     */
    public void setNegativeButton(String text,
            BeautyDialogNegativeButtonListener negativeButtonListener) {
        if (negativeButton == null) {
            return;
        }
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(text);

        if (negativeDivider != null) {
            negativeDivider.setVisibility(View.VISIBLE);
        }

        this.negativeButtonListener = negativeButtonListener;
    }

    /**
     * Follows the same steps as setNegativeButton, for the neutral button and its divider.
     */
    public void setNeutralButton(String text,
            BeautyDialogNeutralButtonListener neutralButtonListener) {
        if (neutralButton == null) {
            return;
        }
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setText(text);

        if (neutralDivider != null) {
            neutralDivider.setVisibility(View.VISIBLE);
        }

        this.neutralButtonListener = neutralButtonListener;
    }
    
    /**
     * Passing null restores the default, where back dismisses the dialog.
     */
    public void setCanceledListener(BeautyCanceledListener listener) {
        this.canceledListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back either dismisses the dialog or, when a canceled listener is set, leaves closing to
        // that listener.
        switch (keyCode) {
          case KeyEvent.KEYCODE_BACK: {
              if (canceledListener == null) {
                  dismiss();
              }
              else {
                  canceledListener.onCanceled();
              }
              break;
          }
          default: {
              break;
          }
        }

        // super.onKeyDown still runs for every key, back included, after the handling above.
        return super.onKeyDown(keyCode, event);
    }

}
