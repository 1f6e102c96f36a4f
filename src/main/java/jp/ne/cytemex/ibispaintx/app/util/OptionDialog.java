/*
 * Builds and shows an AlertDialog whose body is a scrollable vertical list of buttons, one per
 * added DialogOption, each followed by a one-pixel gray separator. Callers set the title, options,
 * text replacements and alignment through chained setters, then call show. The content view is
 * built at that moment, so later setter calls do not change a dialog already on screen. Clicking a
 * button runs its action and then closes the dialog through dismiss.
 */
package jp.ne.cytemex.ibispaintx.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * オプションダイアログを表示するためのクラスです。
 */
public class OptionDialog
{
    /**
     * Assigned only by show and null before it, which is why dismiss checks it.
     */
    private AlertDialog dialog;
    private List<DialogOption> options = new ArrayList<DialogOption>();
    /**
     * Applied in insertion order, and only to labels taken from string resources.
     */
    private List<TextReplacement> replacements = new ArrayList<TextReplacement>();
    private String title;
    private boolean centerText = false;

    /**
     * ボタンの文字を中央揃えにするかどうかを設定します。
     * @param centerText 中央揃えにする場合はtrue
     * @return 実行中のオブジェクト
     */
    public OptionDialog setCenterText(boolean centerText)
    {
        this.centerText = centerText;
        return this;
    }

    /**
     * 文字列置換を追加します。
     * @param r 文字列置換
     * @return 実行中のオブジェクト
     */
    public OptionDialog addReplacement(TextReplacement r)
    {
        replacements.add(r);
        return this;
    }

    /**
     * ダイアログの題を設定します。
     * @param title 設定する題
     * @return 実行中のオブジェクト
     */
    public OptionDialog setTitle(String title)
    {
        this.title = title;
        return this;
    }

    /**
     * 設定されているオプションの数を返します。
     * @return オプションの数
     */
    public int getOptionCount()
    {
        return options.size();
    }

    /**
     * オプションを追加します。
     * @param option 追加するオプション
     * @return 実行中のオブジェクト
     */
    public OptionDialog addOption(DialogOption option)
    {
        options.add(option);
        return this;
    }

    /**
     * ダイアログを表示します。
     * @param context メイン画面のコンテキスト
     */
    public void show(Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        // コンテントビューの作成。
        ViewGroup contentView = buildContentView(context);

        builder.setView(contentView);

        // builder.show() creates, displays and returns the dialog, which is kept so dismiss can
        // close it. Calling show again overwrites the reference with the new dialog.
        dialog = builder.show();
    }

    /**
     * ダイアログを閉じます。
     */
    public void dismiss()
    {
        // Closes the dialog through cancel(); before show this does nothing.
        if(dialog != null)
            dialog.cancel();
    }

    /**
     * コンテントビューを作成します。
     * @param context コンテキスト
     * @return 作成したコンテントビュー
     */
    private ViewGroup buildContentView(Context context)
    {
        LinearLayout baseLayout = new LinearLayout(context);
        baseLayout.setOrientation(LinearLayout.VERTICAL);

        for(int x = 0; x < options.size(); x++)
        {
            DialogOption option = options.get(x);

            Button button = new Button(context);

            // 置換で処理するようにする。
            String text;
            // Literal text is used unchanged; replacements touch only resource text.
            if(option.textResId == -1)
                text = option.text;
            else
            {
                text = context.getText(option.textResId).toString();

                // A replacement with an empty id list applies to every resource label; otherwise
                // it applies only when this label's id is listed. They run in order, so a later
                // one sees earlier output: "%a"→"X" followed by "X"→"Y" turns "%a" into "Y".
                for (TextReplacement replacement: replacements) {
                    if (replacement.ids.size() == 0) {
                        text = text.replace(replacement.from, replacement.to);
                    }
                    else if (replacement.ids.contains(option.textResId)) {
                        text = text.replace(replacement.from, replacement.to);
                    }
                }
            }
            button.setText(text);

            // normal and redText share the cancel-button background and differ only in text color.
            // redBackCenterText uses the delete-button background with white text, but its
            // alignment still comes from centerText alone.
            switch(option.style)
            {
                case normal:
                    button.setTextColor(Color.BLACK);
                    button.setBackgroundResource(jp.ne.paintx.app.R.color.art_list_cancel_button_background_color);
                    break;
                case redText:
                    button.setTextColor(Color.RED);
                    button.setBackgroundResource(jp.ne.paintx.app.R.color.art_list_cancel_button_background_color);
                    break;
                case redBackCenterText:
                    button.setTextColor(Color.WHITE);
                    button.setBackgroundResource(jp.ne.paintx.app.R.color.art_list_delete_button_background_color);
                    break;
                default:
                    break;
            }
            // centerText applies to every button; otherwise labels sit at the left and are
            // vertically centered.
            if (centerText) {
                button.setGravity(Gravity.CENTER);
            } else {
                button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }


            button.setOnClickListener(new OptionClickListener(this, option));

            // レイアウトに追加
            baseLayout.addView(button);

            View separator = new View(context);
            // Full width and one pixel high. A separator also follows the last button.
            separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            separator.setBackgroundColor(Color.GRAY);
            baseLayout.addView(separator);
        }

        // The ScrollView keeps long option lists reachable when they are taller than the dialog.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(baseLayout);

        return scrollView;
    }
}
