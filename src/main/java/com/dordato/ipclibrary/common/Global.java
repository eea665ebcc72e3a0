package com.dordato.ipclibrary.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Global {
    /** The library's one worker thread: logins, commands and file conversions run on it in turn. */
    public static final ExecutorService single_es = Executors.newSingleThreadExecutor();
}
