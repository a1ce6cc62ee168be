package com.valravik.android.tags.json;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

public class TagCollector
{
    private HashSet<String> tags = new HashSet <String>();

    public HashSet <String>getTags ()
    {
        return tags;
    }

    /**
     * Each element is read as a string. An element that fails getString is skipped and the rest
     * are still added; duplicates collapse in the set.
     */
    public void addTags(JSONArray tagsArray)
    {
        for(int i = 0; i < tagsArray.length(); i++)
        {
            try
            {
                tags.add(tagsArray.getString(i));
            }
            catch (JSONException e)
            {
                com.google.a.a.a.a.a.a_2.a(e);
            }
        }
    }
}
