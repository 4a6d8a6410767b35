package com.pelvenor.sdhandsome;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** The list of recent prompts in the history dialog, newest first. */
public class HistoryAdapter extends ArrayAdapter<String> {
    public HistoryAdapter(Context context, ArrayList<String> prompts) {
        super(context, android.R.layout.simple_list_item_1, prompts);
    }
}
