/*
 * Analyses queued video files on a background thread, using a Database that holds an analysis
 * queue and a sending queue. Start launches a loop that analyses one file per pass and sleeps 100
 * ms when a pass did nothing. Results are stored so that the uploader can read them through Get,
 * Result and Remove. StopDeferred lets the current analysis finish; StopImmediate also asks the
 * native side to stop it.
 */
package com.garvirio.motiondetector;

import java.io.File;

public class Analyzer {
    private String mPath;
    /**
     * Loop flag, read at the top of each pass; Start refuses to launch a second loop while it is
     * set.
     */
    private boolean mRun;
    private Database mDatabase = new Database();

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            while (true){
                synchronized (this) {
                    if (!mRun) {
                        break;
                    }
                    // A null return means nothing was analysed; any string, even an empty one,
                    // makes the loop continue at once.
                    if (Analyse() == null) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    protected void Init(String path, String dbpath) {
        mPath = path;
        mDatabase.Init(dbpath);
        mRun = false;
    }
    public void Start() {
        if(mRun)
            return;
        mRun = true;
        new Thread(mRunnable).start();
    }
    public void StopDeferred() {
        mRun = false;
    }
    public void StopImmediate() {
        mRun = false;
        App.stopanalysis();
    }

    public void Update(String filename) {
        mDatabase.UpdateAnalysisFilename(filename);
    }
    public String Get() {
        return mDatabase.GetSendingFilename();
    }
    public String Result(String filename) {
        return mDatabase.GetResult(filename);
    }
    public void Remove(String filename) {
        mDatabase.RemoveSendingFilename(filename);
    }
    public String Analyse() {
        String filename = mDatabase.GetAnalysisFilename();
        if (filename == null)
            return null;

        File videofile = new File(mPath + filename);
        // A missing file is dropped from the analysis queue.
        if (!videofile.exists()) {
            mDatabase.RemoveAnalysisFilename(filename);
            return null;
        }

        String result = "";
        if (Config.IsObjectDetection) {
            App.Log("Analysis started " + filename);
            result = App.analyse(mPath + filename);
            // A null native result leaves the file queued and unrecorded, so it is analysed again
            // on a later pass.
            if (result == null)
                return null;
            App.Log("Analysis stopped " + filename + "\n" + (result.isEmpty() ? "nothing" : result.replace(",", "\n")));
        }
        // With object detection off, the empty result is still recorded, and the title later reads
        // "Unidentified object".
        mDatabase.UpdateAnalysisResult(filename, result);

        return result;
    }
}
