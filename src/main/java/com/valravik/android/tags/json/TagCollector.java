/*
 * Gathers the string elements of a JSON array into a set, so repeated tags collapse to one entry.
 */
package com.valravik.android.tags.json;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

public class TagCollector
{
    private HashSet<String> tags = new HashSet <String>();

    /**
     * Returns the field itself, so later addTags calls also change a set already handed out.
     */
    public HashSet <String>getTags ()
    {
        return tags;
    }

    public void addTags(JSONArray tagsArray)
    {
        for(int i = 0; i < tagsArray.length(); i++)
        {
            // An element that raises JSONException is logged and skipped, and the rest of the
            // array is still collected.
            try
            {
                tags.add(tagsArray.getString(i));
            }
            catch (JSONException e)
            {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
