package cn.com.syretix.goskyxyzc.activities;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;

/**
 * Privacy prompt: the update prompt with its own shared instance and title, whose message is the
 * agreement text with its two links.
 */
public class PrivateDialog extends PrivateUpdateDialog {
    private static PrivateDialog instance;

    public static PrivateDialog getInstance(){
        if(instance == null){
            instance = new PrivateDialog();
        }
        return instance;
    }

    public PrivateDialog(){
        title("用户协议和隐私政策");
    }

    @Override
    protected CharSequence messageText(Context context){
        String text = "请您务必审慎阅读、充分理解《用户协议》和《隐私政策》各条款。如您同意，请点击“同意”开始使用我们的服务。";
        SpannableString span = new SpannableString(text);
        int user = text.indexOf("《用户协议》"), terms = text.indexOf("《隐私政策》");
        span.setSpan(new ClickSpan(context, 1), user, user + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ClickSpan(context, 2), terms, terms + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
