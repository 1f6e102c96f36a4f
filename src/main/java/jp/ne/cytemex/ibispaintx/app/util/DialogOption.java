/*
 * Holds one dialog button's style, its label (literal text or a string resource id) and its click
 * action, all set through chained setters.
 */
package jp.ne.cytemex.ibispaintx.app.util;

public class DialogOption
{
    ButtonStyle style = ButtonStyle.normal;
    String text;
    /**
     * -1 means no resource, so OptionDialog uses text. Any other value takes priority over text,
     * which setTextResId leaves in place.
     */
    int textResId = -1;
    Runnable action = new EmptyRunnable(this);

    public DialogOption setStyle(ButtonStyle style)
    {
        this.style = style;
        return this;
    }

    public DialogOption setText(String text)
    {
        this.text = text;
        this.textResId = -1;
        return this;
    }

    public DialogOption setTextResId(int textResId)
    {
        this.textResId = textResId;
        return this;
    }

    public DialogOption setAction(Runnable action)
    {
        this.action = action;
        return this;
    }
}
