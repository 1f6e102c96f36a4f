package jp.ne.cytemex.ibispaintx.app.util;

import java.util.ArrayList;
import java.util.List;

/**
 * One from→to substitution for OptionDialog resource labels. With an empty ids list it applies to
 * every resource label; otherwise only to the listed resource ids.
 */
public class TextReplacement
{
    String from;
    String to;
    List<Integer> ids = new ArrayList<Integer>();

    public TextReplacement(String from, String to)
    {
        this.from = from;
        this.to = to;
    }

    public TextReplacement addIds(Integer... idList)
    {
        for (Integer id: idList)
        {
            // Null ids and ids already present are skipped.
            if (id != null && !ids.contains(id)) {
                ids.add(id);
            }
        }

        return this;
    }
}
