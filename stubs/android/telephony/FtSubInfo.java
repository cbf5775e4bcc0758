package android.telephony;

/** Stand-in for the phone maker's SIM subscription info (framework): what the app reads of a SIM slot. */
public class FtSubInfo {
    /** Name the user sees for the SIM (e.g. the carrier name). */
    public String mDisplayName;
}
