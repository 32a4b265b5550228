/*
 * Builds and shows one update-notice dialog from text set through chained setters, and reports
 * button and link taps to one OnTipItemClickListener. Callers take the shared instance from
 * getInstance, set title, message, sure, cancel and the listener, then call showConnectDialog or
 * create. Each show first dismisses the dialog held in tipDialog, so one instance holds at most
 * one open dialog. A cancel tap records clickTime, which blocks a new show for the next 500 ms.
 */
package cn.com.syretix.goskyxyzc.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import cn.com.syretix.goskyxyzc.R;

public class PrivateUpdateDialog {
    /**
     * The dialog currently held; dismiss() sets it back to null so the next show builds a fresh
     * one.
     */
    private Dialog tipDialog;
    private String title = "新版本提示", message;
    private OnTipItemClickListener listener;
    private static PrivateUpdateDialog instance;
    private String sure;
    private String cancel;

    /**
     * Creates the shared instance on first use; the second null check inside the lock stops two
     * threads that both saw null from each building one. The constructor is public, so other
     * instances can still be made directly.
     */
    public static PrivateUpdateDialog getInstance(){
        if(instance == null){
            synchronized (PrivateUpdateDialog.class){
                if(instance == null){
                    instance = new PrivateUpdateDialog();
                }
            }
        }
        return instance;
    }

    public  PrivateUpdateDialog(){

    }

    /**
     * elapsedRealtime in ms of the last cancel tap; at 0 a first show is blocked only within 500
     * ms of boot.
     */
    private float clickTime = 0;
    /**
     * title, sure, cancel and message must be non-null before this runs. An empty title, sure or
     * cancel keeps the text from the layout.
     */
    public void showConnectDialog(Context context){
        dismiss();
        // ignore reopening right after the dialog was cancelled
        if(SystemClock.elapsedRealtime() - clickTime <500){
            return;
        }
        tipDialog = new AlertDialog.Builder(context).create();
        tipDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.activity_update_dialog,null,false);
        TextView tvTitle = view.findViewById(R.id.tv_sava_dialog_title);
        TextView tvCancel = view.findViewById(R.id.tv_sava_dialog_cancel);
        TextView tvConfirm = view.findViewById(R.id.tv_sava_dialog_confirg);
        if(!title.isEmpty()){
            tvTitle.setText(title);
        }
        TextView tvMessage = view.findViewById(R.id.tv_sava_dialog_message);
        tvMessage.setText(messageText(context));
        // LinkMovementMethod makes clickable spans, such as ClickSpan, in the text from
        // messageText respond to taps.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        if(!cancel.isEmpty()){
            tvCancel.setText(cancel);
        }
        if(!sure.isEmpty()){
            tvConfirm.setText(sure);
        }

        view.findViewById(R.id.tv_sava_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only cancel records the time; confirm does not, so a show right after confirm
                // goes through.
                clickTime = SystemClock.elapsedRealtime();
                tipDialog.dismiss();
                if(listener!=null){
                    listener.cancelClick();
                }
            }
        });
        view.findViewById(R.id.tv_sava_dialog_confirg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
                if(listener!=null){
                    listener.sureClick();
                }
            }
        });
        tipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Consumes only the search key; every other key goes through normal handling.
                return i == KeyEvent.KEYCODE_SEARCH;
            }
        });
        // A transparent window background leaves only what the inflated layout draws visible.
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tipDialog.show();
        // Set after show; with back-key cancelling and outside touches both off, the dialog closes
        // only through its two buttons or dismiss().
        tipDialog.setCancelable(false);
        // The content is replaced after show(), because AlertDialog installs its own layout while
        // it is first shown and would overwrite a view set earlier.
        tipDialog.getWindow().setContentView(view);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = tipDialog.getWindow().getAttributes();

        // The width is 80% of the display width in pixels; a 1080 px display gives 864 px.
        lp.width = (int) (display.getWidth() * 0.8);
        tipDialog.getWindow().setAttributes(lp);
    }
    /**
     * Does nothing when no dialog is held; otherwise closes it if it is showing and drops the
     * reference.
     */
    public void dismiss(){
        if(tipDialog!=null){
            if(tipDialog.isShowing()){
                tipDialog.dismiss();
            }
            tipDialog = null;
        }
    }

    /**
     * Each setter only stores its value and returns this for chaining; nothing appears until
     * showConnectDialog runs.
     */
    public PrivateUpdateDialog setOnTipItemClickListener(OnTipItemClickListener listener) {
        this.listener = listener;
        return this;
    }
    public PrivateUpdateDialog title(String title){
        this.title = title;
        return this;
    }
    public PrivateUpdateDialog message(String message){
        this.message = message;
        return this;
    }
    public PrivateUpdateDialog sure(String sure){
        this.sure = sure;
        return this;
    }
    public PrivateUpdateDialog cancel(String cancel){
        this.cancel = cancel;
        return this;
    }
    /**
     * Supplies the message text; a subclass can override it to return styled text, for example
     * text carrying ClickSpan links, in place of the plain string.
     */
    protected CharSequence messageText(Context context){
        return message;
    }
    public void create(Context context){
        showConnectDialog(context);
    }
    /**
     * In this code sureClick and cancelClick come from the buttons after the dialog is dismissed,
     * and userClick and termsClick come only from ClickSpan taps.
     */
    public interface OnTipItemClickListener {
        public void sureClick();
        public void cancelClick();
        public void userClick();
        public void termsClick();
    }

    /**
     * Link span for the message text: a tag of 1 calls userClick, and any other tag calls
     * termsClick.
     */
    class ClickSpan extends ClickableSpan{
        Context mContext;
        Integer mNum;
        public ClickSpan(){}
        public ClickSpan(Context context,Integer num){
            mContext = context;
            mNum = num;
        }

        @Override
        public void onClick(View widget) {
            if(listener!=null){
                if(mNum == 1){
                    listener.userClick();
                }else{
                    listener.termsClick();
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the link in this color, read through mContext, with no underline.
            ds.setColor(ContextCompat.getColor(mContext, R.color.ijk_color_blue_300));
            ds.setUnderlineText(false);
        }
    };
}
