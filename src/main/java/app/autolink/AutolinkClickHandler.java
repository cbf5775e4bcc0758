/*
 * Turns a tapped link into a bottom sheet of actions and carries out the chosen one. show builds
 * the action items for the link category, createAdapter labels each row by its action code, and
 * showDialog wires the click listener. That listener reports the choice, then opens mail, runs
 * performSingleAction, or first asks which number to use when there are several. Calls go through
 * startCallBySlot, which may pin a SIM account or fall back to the dialer. Static state is shared
 * by all callers: currentDialog holds the one tracked dialog and is cleared by dismissDialog or
 * forgetOnDismiss, and two contact ids feed the edit-contact action.
 */
package app.autolink;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.os.SystemProperties;
import android.provider.ContactsContract;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.FtSubInfo;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.util.GdprFlagUtils;
import app.util.LogUtils;
import util.PermissionUtils;
import app.util.ReportUtils;
import app.util.TraceLogger;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.vivo.notes.R;
import com.vivo.notes.autolink.NotesSpanCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AutolinkClickHandler {
    /**
     * Contact ids read only by the edit-contact action 9, which builds an intent only when one of
     * them is above zero; buildItems resets both to -1 whenever it builds phone items.
     */
    private static long contactId = -1;
    private static long simContactId = -1;
    private static final Uri dataUri = ContactsContract.Data.CONTENT_URI.buildUpon().appendQueryParameter("encrypt", " < 2").build();
    private static final String[] dataProjection = {"data1", "data3", "display_name", "contact_id", "contact_presence", "contact_status"};
    private static final Uri emailUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
    private static final String[] emailProjection = {"data1", "contact_presence", "contact_id", "raw_contact_id"};

    /**
     * super.getView fills each row from the item's toString, and the override then replaces that
     * text with a label chosen by the item's action code.
     */
    private static ArrayAdapter<AutolinkItem> createAdapter(final Context context, final ArrayList<AutolinkItem> items, String displayName) {
        ArrayAdapter<AutolinkItem> adapter = new ArrayAdapter<AutolinkItem>(context, R.layout.simple_list_item_2, items) {
            @Override // android.widget.ArrayAdapter, android.widget.Adapter
            public View getView(final int pos, View convertView, ViewGroup parent) {
                String description;
                View view = super.getView(pos, convertView, parent);
                AutolinkItem item = items.get(pos);
                // The whole row view is cast, so the root of the row layout must be a TextView or
                // every row fails to render.
                TextView textView = (TextView) view;
                if (item.action == 0) {
                    description = context.getResources().getString(R.string.call);
                } else if (item.action == 7) {
                    description = context.getResources().getString(R.string.copy_text);
                } else if (item.action == 8) {
                    description = context.getResources().getString(R.string.auto_link_open_url);
                } else if (item.action == 1) {
                    // SIM rows prefix the call label with the subscription's display name, so a
                    // slot named X yields X followed by the call text; without subscription info
                    // the prefix is SIM1 or SIM2.
                    String sim1 = context.getResources().getString(R.string.call);
                    FtSubInfo info = null;
                    try {
                        // Slot 0 belongs to action 1 and slot 1 to action 2; a failed lookup here
                        // is logged and treated as no info.
                        info = TelephonyConfig.getInstance().getSubInfo(0);
                    } catch (Exception ex) {
                        LogUtils.verbose("NotesClickableHandler", "!!!getSubInfoBySlotId FAILED!!!");
                        ex.printStackTrace();
                    }
                    if (info != null) {
                        String dialog_title = info.mDisplayName;
                        description = dialog_title + sim1;
                    } else {
                        description = "SIM1" + sim1;
                    }
                } else if (item.action == 2) {
                    String sim2 = context.getResources().getString(R.string.call);
                    FtSubInfo info2 = TelephonyConfig.getInstance().getSubInfo(1);
                    if (info2 != null) {
                        String dialog_title2 = info2.mDisplayName;
                        description = dialog_title2 + sim2;
                    } else {
                        description = "SIM2" + sim2;
                    }
                } else if (item.action == 3) {
                    description = context.getResources().getString(R.string.message);
                } else if (item.action == 4) {
                    description = context.getResources().getString(R.string.email);
                } else {
                    // Any other code, such as 5 or 9, gets an empty row label.
                    description = "";
                }
                textView.setText(description);
                return view;
            }
        };
        return adapter;
    }

    /**
     * Picks the fixed action list for a category in display order, with every item sharing the
     * same urls list. Web items carry null text and contact id 0, phone and mail items carry empty
     * text and -1. For example a phone link yields call, message and copy rows, top to bottom.
     */
    private static ArrayList<AutolinkItem> buildItems(Context context, NotesSpanCategory category, ArrayList<String> urls, String suggestionName, String displayName) {
        ArrayList<AutolinkItem> items = new ArrayList<>();
        switch (category) {
            case Web:
                items.add(new AutolinkItem(urls, NotesSpanCategory.Web, 8, null, 0L));
                items.add(new AutolinkItem(urls, NotesSpanCategory.Web, 7, null, 0L));
                break;
            case Tel:
                items.add(new AutolinkItem(urls, NotesSpanCategory.Tel, 0, "", -1L));
                items.add(new AutolinkItem(urls, NotesSpanCategory.Tel, 3, "", -1L));
                // Reset so a later edit-contact action cannot pick up a contact id left from an
                // earlier link.
                contactId = -1L;
                simContactId = -1L;
                items.add(new AutolinkItem(urls, NotesSpanCategory.Tel, 7, "", -1L));
                break;
            case MailTo:
                items.add(new AutolinkItem(urls, NotesSpanCategory.MailTo, 4, "", -1L));
                items.add(new AutolinkItem(urls, NotesSpanCategory.MailTo, 7, "", -1L));
                break;
            default:
                // Categories other than Web, Tel and MailTo are rejected here, and the
                // RuntimeException propagates out of show.
                throw new RuntimeException("Unsupport category: " + category);
        }
        return items;
    }

    /**
     * Sends one analytics event per chosen row: content_type encodes the category and frame_func
     * the action, so a Tel item with action 3 sends content_type 1 and frame_func 5. Actions or
     * categories without a mapping send fewer parameters but the event is still sent.
     */
    public static void reportClick(AutolinkItem item) {
        HashMap<String, String> params = new HashMap<>();
        if (item.category == NotesSpanCategory.Web) {
            params.put("content_type", "2");
            if (item.action == 8) {
                params.put("frame_func", "1");
            } else if (item.action == 7) {
                params.put("frame_func", "6");
            }
        } else if (item.category == NotesSpanCategory.Tel) {
            params.put("content_type", "1");
            if (item.action == 0 || item.action == 1 || item.action == 2) {
                params.put("frame_func", "3");
            } else if (item.action == 3) {
                params.put("frame_func", "5");
            } else if (item.action == 7) {
                params.put("frame_func", "6");
            }
        } else if (item.category == NotesSpanCategory.MailTo) {
            params.put("content_type", "3");
            if (item.action == 4) {
                params.put("frame_func", "2");
            } else if (item.action == 7) {
                params.put("frame_func", "6");
            }
        }
        ReportUtils.trackEventWithParamsAlt("013|011|01|040", true, params);
    }

    /**
     * Places a call with the video flag false; simId is a slot index into the call-capable
     * accounts, or -1 to let the system choose.
     */
    public static void startCall(Context context, String number, String suggestionName, int simId) {
        startCallBySlot(context, number, suggestionName, false, simId);
    }

    /**
     * The single dialog this class tracks; both list dialogs close the previous one through
     * dismissDialog before storing the new one here.
     */
    private static Dialog currentDialog = null;
    private static final DialogInterface.OnDismissListener forgetOnDismiss = new DialogInterface.OnDismissListener() {
        @Override // android.content.DialogInterface.OnDismissListener
        public void onDismiss(DialogInterface dialog) {
            // Identity check: the dismiss callback of an older dialog can arrive after a newer one
            // is stored, and must not clear the newer reference.
            if (currentDialog == dialog) {
                currentDialog = null;
            }
        }
    };

    /**
     * Closes the tracked dialog if it is still showing. When its base context is an Activity that
     * is finishing or destroyed, dismiss is skipped but the reference is still dropped. Any
     * exception, such as from the ContextWrapper cast, is logged and traced, and currentDialog is
     * then left set.
     */
    public static void dismissDialog() {
        try {
            if (currentDialog != null && currentDialog.isShowing()) {
                Context baseContext = ((ContextWrapper) currentDialog.getContext()).getBaseContext();
                if (baseContext instanceof Activity) {
                    if (!((Activity) baseContext).isFinishing() && !((Activity) baseContext).isDestroyed()) {
                        currentDialog.dismiss();
                    }
                } else {
                    currentDialog.dismiss();
                }
                currentDialog = null;
            }
        } catch (Exception e) {
            LogUtils.error("NotesClickableHandler", e.getMessage());
            TraceLogger.logEvent("AutolinkDialog", "IllegalArgumentException");
        }
    }

    private static void openWeb(Context context, String url) {
        // In the super power save mode reported by this system property, no browser is started and
        // a toast explains why.
        if (SystemProperties.getBoolean("sys.super_power_save", false)) {
            Toast.makeText(context, R.string.not_support_power_save, Toast.LENGTH_LONG).show();
            return;
        }
        Uri webUri1 = Uri.parse(url);
        Intent webIntent = new Intent("android.intent.action.VIEW", webUri1);
        // The extras pass this app's package name as the application id and ask for a new tab; a
        // missing handler or other start failure is only logged.
        webIntent.putExtra("com.android.browser.application_id", context.getPackageName());
        webIntent.putExtra("create_new_tab", true);
        try {
            context.startActivity(webIntent);
        } catch (Exception e) {
            LogUtils.debug("NotesClickableHandler", "---handWebs FAILED!---" + e);
        }
    }

    /**
     * Second-level list shown when a phone item carries several numbers: each row is one number,
     * the title follows the action, and a tap reruns the same action on a one-number copy of the
     * item.
     */
    private static void showMultipleNumberDialog(final Context context, final AutolinkItem item) {
        LogUtils.debug("NotesClickableHandler", "---handleMultipleNumber---item.mAction=" + item.action);
        final ArrayAdapter multiNumberAdapter = new ArrayAdapter(context, R.layout.layout_autolink_dialog_item, item.phoneNumbers);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        String title;
        if (3 == item.action) {
            title = context.getResources().getString(R.string.message);
        } else if (7 == item.action) {
            title = context.getResources().getString(R.string.copy_text);
        } else {
            title = context.getResources().getString(R.string.call);
        }
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setTitle(title).setAdapter(multiNumberAdapter, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<String> selected = new ArrayList<>();
                selected.add(item.phoneNumbers.get(which));
                // The copy keeps category, action, text and contact id, and its list holds only
                // the tapped entry, which performSingleAction reads at index 0.
                AutolinkClickHandler.performSingleAction(context, new AutolinkItem(selected, item.category, item.action, item.text, item.contactId));
            }
        }).setCancelable(true).setOnDismissListener(forgetOnDismiss);
        // Any tracked dialog is closed first so currentDialog ends up pointing only at this one.
        dismissDialog();
        currentDialog = builder.create();
        currentDialog.show();
    }

    /**
     * Carries out one action on the item's first entry, which is a number, a web address or a mail
     * address depending on category. Call, SIM call, copy and web act and return at once; codes 9,
     * 5, 3 and any other build one intent that is started with FLAG_ACTIVITY_NEW_DOCUMENT, and
     * when no intent results nothing happens.
     */
    private static void performSingleAction(final Context context, AutolinkItem item) {
        LogUtils.debug("NotesClickableHandler", "---handleSingleNumber---item.mAction=" + item.action);
        String number = item.phoneNumbers.get(0);
        String name = item.text;
        Intent i = null;
        if (item.action == 0) {
            // When the area tier flag is 0 or 1, a plain call opens the dialer with the number
            // filled in instead of calling directly.
            if (GdprFlagUtils.getAreaTierFlag() == 0 || GdprFlagUtils.getAreaTierFlag() == 1) {
                Intent dialIntent = new Intent("android.intent.action.DIAL");
                dialIntent.setData(Uri.parse("tel:" + number));
                context.startActivity(dialIntent);
                return;
            }
            // Slot -1 lets startCallBySlot leave the account choice to the system.
            startCall(context, number, name, -1);
            return;
        } else if (item.action == 7) {
            // Copy works for every category because it copies the raw first entry, such as a full
            // web address.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService("clipboard");
            ClipData clip = ClipData.newPlainText("newPlainTextLabel", number);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, context.getString(R.string.copy_complete), Toast.LENGTH_SHORT).show();
            return;
        } else if (item.action == 8) {
            openWeb(context, number);
            LogUtils.debug("NotesClickableHandler", "handled web case,return!");
            return;
        } else {
            if (item.action == 9) {
                // Edit contact needs one of the static ids above zero: a phone-book contact gets
                // EDIT on its contact URI, otherwise a SIM contact gets EDIT_SIM, and with neither
                // no intent is built.
                if (contactId > 0) {
                    Uri uri = Uri.fromParts("tel", number, null);
                    long cId = contactId <= 0 ? simContactId : contactId;
                    i = new Intent("android.intent.action.EDIT", ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cId));
                    i.putExtra("phone", number);
                } else if (simContactId > 0) {
                    Intent i2 = new Intent("android.intent.action.EDIT_SIM");
                    i2.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, simContactId));
                    i2.putExtra("action", "android.intent.action.EDIT");
                    i2.putExtra("phone", number);
                    i = i2;
                }
            } else if (item.action == 1) {
                startCall(context, number, name, 0);
                return;
            } else if (item.action == 2) {
                startCall(context, number, name, 1);
                return;
            } else if (item.action == 5) {
                Uri numberUri = Uri.fromParts("tel", number, null);
                i = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", numberUri);
                i.putExtra("com.android.contacts.action.CREATE_DESCRIPTION", number);
            } else if (item.action != 3) {
                Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, item.contactId);
                i = new Intent("android.intent.action.VIEW", contactUri);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                Uri numberUri2 = Uri.fromParts("smsto", number, null);
                i = new Intent("android.intent.action.SENDTO", numberUri2);
            }
            if (i != null) {
                // setFlags replaces all earlier flags on the intent, including the NEW_TASK flag
                // added for the contact view.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                context.startActivity(i);
                return;
            }
            return;
        }
    }

    /**
     * The result is a full-width dialog anchored to the bottom that closes on an outside touch.
     */
    public static Dialog createDialog(MaterialAlertDialogBuilder builder) {
        Dialog dialog = builder.create();
        // Edits the window's own attributes object in place; this has to happen before show, which
        // adds the window using these attributes.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Offered when starting mail fails and the mail package is not installed; setCancelable(false)
     * means back cannot close it, only its buttons, and it is not tracked in currentDialog.
     */
    private static void showEmailMissingDialog(final Context context) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle(context.getApplicationContext().getResources().getString(R.string.dialog_title));
        builder.setMessage(context.getApplicationContext().getResources().getString(R.string.download_now));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getApplicationContext().getResources().getString(R.string.download_immediately), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                // From Android N, passing a file URI in an intent throws FileUriExposedException
                // unless the VM policy omits that check, so an empty policy is installed
                // process-wide before the APK at the fixed system path is handed to a viewer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    StrictMode.VmPolicy.Builder builder2 = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder2.build());
                }
                File file = new File("/system/custom/priv-app/Email/Email.apk");
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk"));
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton(context.getApplicationContext().getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Returns true only when getApplicationInfo finds the package; the not-found exception maps to
     * false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (applicationInfo == null) {
            return false;
        }
        return true;
    }

    /**
     * Entry point from a span tap: returns null with no dialog for a null or empty list, otherwise
     * shows the action sheet and returns it.
     */
    public static Dialog show(Context context, NotesSpanCategory category, ArrayList<String> urls, String suggestionName, String displayName) {
        if (urls == null || urls.size() == 0) {
            LogUtils.debug("NotesClickableHandler", "Null urls,return!!!");
            return null;
        }
        LogUtils.debug("NotesClickableHandler", "show-->category: " + category + "; url: " + urls);
        return showDialog(context, createAdapter(context, buildItems(context, category, urls, suggestionName, displayName), displayName), displayName);
    }

    private static Dialog showDialog(final Context context, final ArrayAdapter<AutolinkItem> adapter, String displayName) {
        String title;
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                // Only non-negative positions index a row of the adapter, so anything else is
                // ignored.
                if (which >= 0) {
                    AutolinkItem item = adapter.getItem(which);
                    AutolinkClickHandler.reportClick(item);
                    // Mail items are handled here rather than in performSingleAction: 4 opens a
                    // mailto view of the first address, 7 copies it, 5 offers to create a contact,
                    // and other codes view the contact.
                    if (item.category == NotesSpanCategory.MailTo) {
                        try {
                            Intent i = null;
                            if (item.action == 4) {
                                i = new Intent("android.intent.action.VIEW", Uri.parse("mailto:" + item.phoneNumbers.get(0)));
                            } else if (item.action == 7) {
                                AutolinkClickHandler.performSingleAction(context, item);
                            } else if (item.action == 5) {
                                Uri numberUri = Uri.fromParts("mailto", item.phoneNumbers.get(0), null);
                                i = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", numberUri);
                                i.putExtra("com.android.contacts.action.CREATE_DESCRIPTION", item.phoneNumbers);
                            } else {
                                Uri contentUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, item.contactId);
                                i = new Intent("android.intent.action.VIEW", contentUri);
                            }
                            // Only sending mail is blocked in super power save mode
                            if (item.action != 4 || !SystemProperties.getBoolean("sys.super_power_save", false)) {
                                // Copy builds no intent, so it returns here after
                                // performSingleAction has already acted.
                                if (i != null) {
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                    context.startActivity(i);
                                    return;
                                }
                                return;
                            }
                            Toast.makeText(context, context.getString(R.string.not_support_power_save), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            LogUtils.debug("NotesClickableHandler", "E-mail MAY BE UNINSTALLED!!!:" + e);
                            e.printStackTrace();
                            if (!AutolinkClickHandler.isPackageInstalled(context, "com.vivo.email")) {
                                AutolinkClickHandler.showEmailMissingDialog(context);
                            }
                        }
                    } else if (item.phoneNumbers.size() <= 1 || (item.action > 3 && 7 != item.action)) {
                        AutolinkClickHandler.performSingleAction(context, item);
                    } else {
                        AutolinkClickHandler.showMultipleNumberDialog(context, item);
                    }
                }
            }
        };
        // The first item's text is used only when displayName is non-null; a null or empty result
        // falls back to the first entry of the first item, which for items from buildItems is the
        // first link in the list.
        String title2 = adapter.getItem(0).text;
        if (displayName == null) {
            title = null;
        } else {
            title = title2;
        }
        if (TextUtils.isEmpty(title)) {
            title = adapter.getItem(0).phoneNumbers.get(0);
        }
        TextView titleV = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_autolink_dialog_title, (ViewGroup) null);
        titleV.setMaxLines(2);
        titleV.setEllipsize(TextUtils.TruncateAt.END);
        titleV.setGravity(Gravity.CENTER_HORIZONTAL);
        titleV.setText(title);
        builder.setCustomTitle(titleV).setCancelable(true).setAdapter(adapter, clickListener).setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setOnDismissListener(forgetOnDismiss);
        // The old dialog is closed and forgotten before the new one is stored, so its dismiss
        // callback cannot clear this reference.
        dismissDialog();
        currentDialog = createDialog(builder);
        currentDialog.show();
        return currentDialog;
    }

    /**
     * Starts a call intent for the number, and returns with nothing started when the number
     * contains the character with code 64.
     */
    public static void startCallBySlot(Context context, String number, String suggestionName, boolean putExtra, int slotId) {
        LogUtils.debug("NotesClickableHandler", "startCallIntentBySlotId()... number = " + number + ", suggestionName = " + suggestionName + ", isVideo = " + putExtra + ", slotId = " + slotId);
        if (number.indexOf(64) >= 0) {
            return;
        }
        // In lock task mode no call is placed. The app's settings page opens instead.
        if (PermissionUtils.isInLockTaskMode()) {
            Intent lockIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", "com.vivo.notes", null));
            lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(lockIntent);
            return;
        }
        // A bare 13-digit number starting with 86 gets a plus sign, so 8613812345678 becomes
        // +8613812345678; other forms are dialed as given.
        if (number.matches("86[0-9]{11}")) {
            number = "+" + number;
        }
        // Without a TelecomManager nothing is started. When more than one account exists, slotId
        // indexes the call-capable account list, so it must be below that list's size.
        TelecomManager tm = (TelecomManager) context.getSystemService("telecom");
        if (tm != null) {
            try {
                List<PhoneAccountHandle> callcapablePhoneAccountHandlesList = tm.getCallCapablePhoneAccounts();
                Intent intentCallIntent = new Intent();
                intentCallIntent.setAction("android.intent.action.CALL");
                intentCallIntent.setData(Uri.parse("tel:" + number));
                LogUtils.debug("NotesClickableHandler", "startCallIntentBySlotId phoneAccountHandleList.size()=" + callcapablePhoneAccountHandlesList.size() + ", slotId=" + slotId);
                // A phone account is pinned only when more than one exists and slotId is not
                // negative. Slot -1 lets the system choose. A missing call permission opens
                // the dialer with the number instead.
                if (callcapablePhoneAccountHandlesList.size() > 1 && slotId >= 0) {
                    intentCallIntent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", callcapablePhoneAccountHandlesList.get(slotId));
                }
                context.startActivity(intentCallIntent);
            } catch (SecurityException e) {
                e.printStackTrace();
                Intent dialIntent = new Intent("android.intent.action.DIAL");
                dialIntent.setData(Uri.parse("tel:" + number));
                context.startActivity(dialIntent);
            }
        }
    }
}
