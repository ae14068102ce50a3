/* Stand-in for the USB camera driver library (no registry serves it): what a recording is asked for. */
package com.serenegiant.usb.encoder;

public class RecordParams {
    private String recordPath;
    private boolean voiceClose;
    private boolean autoSave;

    public void setRecordPath(String recordPath) { this.recordPath = recordPath; }

    public String getRecordPath() { return recordPath; }

    public void setVoiceClose(boolean voiceClose) { this.voiceClose = voiceClose; }

    public void setAutoSave(boolean autoSave) { this.autoSave = autoSave; }

}
