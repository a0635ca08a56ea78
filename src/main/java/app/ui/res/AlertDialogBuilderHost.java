package app.ui.res;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welvatra.R;

/**
 * Message dialog with a title, a text and one positive button. Its views are found by the ids in
 * Ids, which res/values/public.xml pins to the same numbers.
 */
public class AlertDialogBuilderHost extends Dialog {

    private AlertDialogBuilderHost(final Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View content = LayoutInflater.from(getContext()).inflate(R.layout.dialog_host, null);
        setContentView(content);
        // Only the positive button closes it, so each caller decides what closing means.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        GradientDrawable panel = new GradientDrawable();
        panel.setColor(builder.backgroundColor);
        panel.setCornerRadius(16 * builder.context.getResources().getDisplayMetrics().density);
        content.setBackground(panel);

        GradientDrawable mark = new GradientDrawable();
        mark.setShape(GradientDrawable.OVAL);
        mark.setColor(builder.accentColor);
        findViewById(Ids.lAnimation).setBackground(mark);

        TextView title = findViewById(Ids.tvTitle);
        title.setText(builder.title);
        title.setTextColor(builder.accentColor);

        ((TextView) findViewById(Ids.tvDescription)).setText(builder.text);

        Button positive = findViewById(Ids.btnPositive);
        positive.setText(builder.buttonText);
        positive.setBackgroundTintList(ColorStateList.valueOf(builder.accentColor));
        positive.setOnClickListener(v -> {
            if (builder.onPositive != null) {
                builder.onPositive.onEvent(this);
            } else {
                dismiss();
            }
        });
    }

    /**
     * Builder. The type (0, 3 and 4 in the callers) chose the original dialog's animation; this one
     * shows the same plain mark in the accent colour for every type, so the type is not kept.
     */
    public static class Builder {

        private final Context context;
        private String title;
        private String text;
        private String buttonText;
        private int accentColor = Color.BLACK;
        private int backgroundColor = Color.WHITE;
        private Callback onPositive;

        public Builder(Context context, int type) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** Text under the title. */
        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        /** Text of the positive button. */
        public Builder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        /** Accent colour: the title, the mark and the positive button. */
        public Builder setAccentColor(int color) {
            this.accentColor = color;
            return this;
        }

        /** Background colour of the panel. */
        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        /** Called with the dialog when the positive button is pressed. */
        public Builder setOnPositive(Callback onPositive) {
            this.onPositive = onPositive;
            return this;
        }

        public AlertDialogBuilderHost build() {
            return new AlertDialogBuilderHost(this);
        }
    }
}
