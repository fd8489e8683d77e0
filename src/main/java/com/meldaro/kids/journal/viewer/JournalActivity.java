package com.meldaro.kids.journal.viewer;

import android.app.Activity;

public class JournalActivity extends Activity {
    public static final String EXTRA_ID = "journal_id";
    public static String projectId;
}
