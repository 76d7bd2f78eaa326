/*
 * Pairs a value with display text for list-style choices, set through the constructor or the
 * setters.
 */
package cn.fenrovex.agpflow.engine.model;

public class ListItem
{

    /**
     * The pair is stored through the setters, so either part can be null.
     */
    public ListItem(String value, String text)
    {
        super();
        this.setValue(value);
        this.setText(text);
    }

    // 获取或设置 ListItem 的值。
    private String privateValue;

    public final String getValue()
    {
        return privateValue;
    }

    public final void setValue(String value)
    {
        privateValue = value;
    }

    // 获取或设置 ListItem 的显示文本。
    private String privateText;

    public final String getText()
    {
        return privateText;
    }

    public final void setText(String value)
    {
        privateText = value;
    }

}
