package com.vivo.notes;
import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.autolink.TelephonyConfig;
import app.editor.EditAction;
import app.editor.NoteInfo;
import app.editor.NotesSaveLoadHelper;
import app.editor.NotesSpeechHelper;
import input.KeyboardInputConnection;
import recorder.RecordManager;
import recorder.RecordSpan;
import app.span.AlignedImageSpan;
import app.input.TableSpan;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import util.PermissionUtils;
import app.util.ReportUtils;
import app.util.TraceLogger;
import com.vivo.notes.widget.CustomScrollView;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.TitleEditText;

public class EditWidgetFragment extends NotesBaseFragment
		implements View.OnClickListener, LinedEditText.LinedEditListener, RecordManager.RecordListener,
		KeyboardInputConnection.KeyboardListener, TableSpan.OnSpanClickListener {
	private TitleEditText titleEditor;
	private LinedEditText contentEditor;
	private LinearLayout bodyLayout;
	private ImageView imageView;
	private TextView dateView;

	private ImageTextButton recordButton;

	private ImageTextButton btnDrawing;

	private RelativeLayout backgroundLayout;
	private EditWidget editWidget;
	public static String stateNew = EditAction.ACTION_ADD;
	public static String stateEdit = EditAction.ACTION_VIEW;

	EditReceiver broadcastReceiver;

	private Context context;

	private ImageTextButton btnIndent;

    private LinearLayout recordLayout;

	private NotesSpeechHelper speechHelper;

	private String currentState;
	private Dialog dialog2;

	private PopupWindow popupWindow;
	private boolean contentChanged = false;
	private boolean checkboxTouched = false;

	private boolean isArchived = false;

	private boolean horizontalMove = false;

	private boolean checkboxChanged = false;

	private boolean isEditing = false;
	private int scrollOffset = 0;

	private int lastCursorPosition = 0;

	private boolean isRecording2 = false;
	private CursorState currentItem;

	private RecordSpan currentRecordSpan = null;

	private CustomScrollView scrollView;
	private RelativeLayout bottomBar3;

	private TextView dateView2;
	private static float defaultMargin = 0f;

	private ImageTextButton btnLink;
	private String contentText;

	private LinearLayout bottomLayout;

	private LinearLayout toolbarLayout;

	private static float downX2 = 0;
	private static float downScrollY = 0;
	private boolean isLocked = false;
	private float lastX = 0;
	private float lastY = 0;
	private MotionEvent lastTouchEvent;
	private NotesSaveLoadHelper noteData;

    private boolean isSaving;
	private boolean isPlaying = false;

	private int recordMode = -1;
	private boolean isRecordingVoice;

	/**
	 * Routes every touch on the editor. handleScrollTouch sees each event first; while speech
	 * input is listening, every later step is skipped and the event is consumed.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			handleScrollTouch(v, event);
			if (speechHelper != null && speechHelper.isListening()) {
				return true;
			}

			boolean isInPopup = false;

			// A cancel's coordinates are not kept, so lastX and lastY hold the last real touch
			// position.
			if (event.getAction() != MotionEvent.ACTION_CANCEL) {
				lastY = event.getY();
				lastX = event.getX();
			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				LogUtils.debug("EditWidgetFragment", "onTouch,ACTION_DOWN");
				// Reset on every down; set again below only when the touched character is a
				// checkbox, and set on every up.
				isArchived = false;

				defaultMargin = event.getY();
				downX2 = event.getX();
				downScrollY = scrollView.getScrollY();
				lastTouchEvent = event;
				String s = contentEditor.getEditableText().toString();

				// The substring checks below need checked + 1 <= length, because the offset can
				// equal the text length when the tap is past the last character.
				int checked = contentEditor.getOffsetForPosition(event.getX(), event.getY());

				// A touch that lands on a checkbox marks the gesture as a checkbox touch
				if (checked >= 0 && checked + 1 <= s.length() && NoteInfo.BULLET_FILLED.equals(s.substring(checked, checked + 1))) {
					isArchived = true;
				} else if (checked >= 0 && checked + 1 <= s.length() && NoteInfo.BULLET_EMPTY.equals(s.substring(checked, checked + 1))) {
					isArchived = true;
				}

                if (isClickRecordSpanDown(event)) {
                    return true;
                }

				break;
			case MotionEvent.ACTION_MOVE:
                // In view state, a horizontal drag of 15 px or more is handed back to the parent
                // unless a record span is playing or already being dragged.
                if ((Math.abs(event.getX() - downX2) >= 15.0F) && EditAction.ACTION_VIEW.equals(noteData.getState()) &&
						!isPlayingRecordSpan(currentRecordSpan) && !horizontalMove) {
					return false;
				}

				// Any vertical drift of 5 px or more on a move is also left to default handling.
				if (Math.abs(event.getY() - defaultMargin) >= 5.0F
						&& !horizontalMove) {
					return false;
				}

				// Dragging a playing record span locks the pager and the scroll view; the
				// ACTION_UP branch undoes both through isRecordingVoice.
				if (isPlayingRecordSpan(currentRecordSpan) && onRecordSpanMove(event)) {
					isRecordingVoice = true;
					if (stateEdit.equals(currentState)) {
						editWidget.resetPager();
					}
					scrollView.disableScroll();
					return true;
				}

				break;
			case MotionEvent.ACTION_UP:

				editWidget.requestDisallowIntercept(false);
				horizontalMove = false;
				isArchived = true;
				boolean isAciton = true;
				float currentY = event.getY();

				if (isRecordingVoice) {
					if (stateEdit.equals(currentState)) {
						editWidget.unlockPager();

					}
					scrollView.enableScroll();
					isRecordingVoice = false;
				}

				// While the record panel is open in edit state, the first tap only closes it and
				// is consumed.
				if (recordLayout != null && recordLayout.getVisibility() == View.VISIBLE
						&& stateEdit.equals(currentState)) {
					hideBottomPanel(false);
					isAciton = true;
					return isAciton;
				}

				if (stateNew.equals(noteData.getState())) {
					LogUtils.verboseIfEnabled("EditWidgetFragment", "ADD.changeLastEditTextLayoutParams");
					fixEditorHeight();
				}

				// An up within 15 px vertically of the down point counts as a tap; anything longer
				// goes to the else branch as a scroll or drag.
				if (Math.abs(currentY - defaultMargin) < 15.0F) {

					LogUtils.debug("EditWidgetFragment", "onTouch,ACTION_UP state=" + currentState);

					if (null == currentItem) {
						LogUtils.debug("EditWidgetFragment", "ontouch, null == mFocusViewData, return false");
						return false;
					}
					if (onRecordSpanUp(event)) {
						LogUtils.debug("EditWidgetFragment", "ontouch, isClickNotesRecordSpanUp, return true");
						horizontalMove = false;
						return true;
					}

					int clickPosition = contentEditor.getOffsetForPosition(event.getX(), event.getY());
					if (v instanceof LinedEditText) {
						// A tap inside the editor places the cursor at the tapped offset; a tap
						// elsewhere places it at the end and scrolls to the bottom.
						isAciton = false;
						currentItem.setEditor((LinedEditText) v);

						if (clickPosition < 0) {
							LogUtils.debug("EditWidgetFragment", "clickPosition < 0 !!!");
							return true;
						}
						int selectionStart = contentEditor.getSelectionStart();
						boolean spanHandled = handleSpanTouch(clickPosition, event, selectionStart);
						if (spanHandled) {
							return spanHandled;
						}

						if (isClickOnLocationSpan(clickPosition)) {
							return true;
						}

						if (isClickOnTable(clickPosition)) {
							return true;
						}

						AlignedImageSpan[] imageSpans = contentEditor.getEditableText().getSpans(0,
								contentEditor.getText().length(), AlignedImageSpan.class);

						SpannableStringBuilder contentBuffer = new SpannableStringBuilder(
								contentEditor.getEditableText().toString());

						if (imageSpans.length > 0 && clickPosition >= 0) {
							// In this mode a tap at the end of a span on the left half of the screen belongs to that span
							boolean rightBoundaryTouched = false;
							if (darkMode) {
								for (AlignedImageSpan as : imageSpans) {
									if ((clickPosition) == contentEditor.getEditableText().getSpanEnd(as) && event.getX() < context
											.getResources().getDisplayMetrics().widthPixels * 0.5) {
										rightBoundaryTouched = true;
										break;
									}
								}
							}
							for (AlignedImageSpan imageSpan : imageSpans) {

								// With darkMode set and no right-boundary hit, the test uses
								// clickPosition + 1. For a span covering 10..40, a tap reported at
								// offset 9 still selects it.
								if (!darkMode && contentEditor.getEditableText().getSpanStart(imageSpan) <= clickPosition &&
										clickPosition <= contentEditor.getEditableText().getSpanEnd(imageSpan) ||
										(darkMode && rightBoundaryTouched && contentEditor.getEditableText().getSpanStart
												(imageSpan) <= clickPosition &&
												clickPosition <= contentEditor.getEditableText().getSpanEnd(imageSpan)) ||
										darkMode && !rightBoundaryTouched && contentEditor.getEditableText().getSpanStart
												(imageSpan) <= (clickPosition + 1) &&
												(clickPosition + 1) <= contentEditor.getEditableText().getSpanEnd(imageSpan)) {
									if (isClickSpanBelowMargin(contentEditor.getEditableText().getSpanEnd(imageSpan), event)) {
										continue;
									}

									LogUtils.debug("EditWidgetFragment", "----click imageSpan----start:"
											+ contentEditor.getEditableText().getSpanStart(imageSpan) + "  end:"
											+ contentEditor.getEditableText().getSpanEnd(imageSpan) + "  click:" +
											clickPosition + "  selectionStart:" + selectionStart + "  getX:" +
											event.getX() + "  getY:" + event.getY());

									String content = contentEditor.getEditableText().toString();
									int isCheck = 0;
									int checkboxed = 0;

									// In darkMode the checkbox is looked for one character after
									// the tap, and the toggle below is then applied at
									// clickPosition + 1.
									if (darkMode && (clickPosition + 1) + 1 <= content.length()) {
										String checkstr = content.substring(clickPosition + 1, clickPosition + 1 + 1);
										if (NoteInfo.BULLET_FILLED.equals(checkstr) && isTapBelowLastLine(event.getX(),
												event.getY(), clickPosition, contentEditor.getEditableText().getSpanStart(
														imageSpan))) {
											isCheck = 1;
										} else if (darkMode && (clickPosition + 1) + 1 <= content.length()) {
											String uncheckstr = content.substring(clickPosition + 1, clickPosition + 1 + 1);
											if (NoteInfo.BULLET_EMPTY.equals(uncheckstr) && isTapBelowLastLine(
													event.getX(), event.getY(), clickPosition,
													contentEditor.getEditableText().getSpanStart(imageSpan))) {
												checkboxed = 2;
											}

										}

									}
									if (clickPosition + 1 <= content.length() && NoteInfo.BULLET_FILLED.equals(
											content.substring(clickPosition, clickPosition + 1)) || 1 == isCheck) {
										LogUtils.debug("EditWidgetFragment", "---click checkbox---");
										if (isLocked) {
											showConfirmDialog();
											return true;
										}
										if (1 == isCheck) {
											switchCheckboxImageSpan(false, false, clickPosition + 1);
										} else {
											switchCheckboxImageSpan(false, false, clickPosition);
										}
										checkboxChanged = true;
										if (stateEdit.equals(currentState)) {
											setNoteDirty(true);
											saveNote();
										}
										// Returning false after a toggle lets the editor still
										// handle the tap itself.
										return false;
									} else if (clickPosition + 1 <= content.length() && NoteInfo.BULLET_EMPTY.equals(
											content.substring(clickPosition, clickPosition + 1)) || 2 == checkboxed) {
										LogUtils.debug("EditWidgetFragment", "---click uncheckbox---");
										if (isLocked) {
											showConfirmDialog();
											return true;
										}

										if (2 == checkboxed) {
											switchCheckboxImageSpan(false, true, clickPosition + 1);
										} else {
											switchCheckboxImageSpan(false, true, clickPosition);
										}
										checkboxChanged = true;
										if (stateEdit.equals(currentState)) {
											setNoteDirty(true);
											saveNote();
										}
										return false;
									} else {

										// Only spans longer than one character, tapped away from
										// the margin, open the photo.
										if ((contentEditor.getEditableText().getSpanEnd(imageSpan) - contentEditor.getEditableText()
												.getSpanStart(imageSpan)) > 1 && !isTouchOnMargin(event)) {

											if (isTouchWithinLine(event.getY(), clickPosition, contentEditor.getEditableText
													().getSpanStart(imageSpan))) {
												LogUtils.debug("EditWidgetFragment", "listener touch picture !");
												hideSoftKeyboard();

												// the image path starts after the 15-character leading marker
												int imageText = contentEditor.getEditableText().getSpanStart(imageSpan) + 15;

												// and ends before the 15-character trailing marker
												int imageTail = contentEditor.getEditableText().getSpanEnd(imageSpan) - 15;

												// The markers need at least 30 characters. For a
												// span 100..160 the path is taken from 115..145; a
												// span shorter than 30 makes imageText greater than
												// imageTail and the tap is consumed.
												if (imageText > imageTail || contentEditor.getEditableText().getSpanStart
														(imageSpan) < 0 || contentEditor.getEditableText().getSpanEnd(imageSpan)
														< 0 || imageTail > contentEditor.getText().toString().length()) {
													LogUtils.debug("EditWidgetFragment", "onTouch : return true");
													return true;
												} else {
													// contentBuffer is a plain-text copy of the editor
													// text, so the span offsets index it directly.
													String fileStr = contentBuffer.toString().substring(imageText, imageTail);
													jumpToPhoto(fileStr);
													return true;
												}
											}
										}
									}
								}
							}
						}

						// A tap inside a link returns false so the editor's own link handling
						// runs.
						if (contentEditor.getAutoLinkMask() != 0) {
							Spannable buffer = SpannableString.valueOf(contentEditor.getText());
							for (URLSpan span : contentEditor.getUrls()) {

								int end = buffer.getSpanEnd(span);
								int start = buffer.getSpanStart(span);

								if (end > start && start >= 0) {

									if (start <= clickPosition && clickPosition < end) {
										if (span.getURL().startsWith("tel:") && TelephonyConfig.getInstance().detectMultiSim()) {
											// Because of &&, the call permission is requested only
											// once the phone-state permission is granted. Without
											// both, the tap is consumed and no dial happens.
											boolean hasPhonePermission = PermissionUtils.requestReadPhoneStatePermission(editWidget) && PermissionUtils
													.requestCallPhonePermission(editWidget);

											LogUtils.debug("EditWidgetFragment", "===hasPhonePermission="
													+ hasPhonePermission);
											if (!hasPhonePermission) {
												return true;
											}
										}
										return false;
									}
								}
							}
							// Taps within 10 dp of the left edge are consumed.
							if (event.getX() < NotesStaticUtils.dpToPxInt(context, 10)) {
								return true;
							}
						}
					} else {
						if (event.getX() < NotesStaticUtils.dpToPxInt(context, 10)) {
							return true;
						}
						LogUtils.debug("EditWidgetFragment", "---is Touching EditText Outside---");
					}
					contentChanged = false;

					if (isLocked) {
						showConfirmDialog();
						isAciton = true;
						return isAciton;
					}

					String checkStr;
					String uncheckStr;
					// Outside darkMode, the character at the tap and the one before it are both
					// tested. The nearest offset to a tap on a character's right half is the
					// offset after that character.
					if (contentEditor.getAutoLinkMask() != 0 && !darkMode &&
							!isAciton && clickPosition >= 0 && clickPosition + 1 <= contentEditor.getText().length()) {

						checkStr = NoteInfo.BULLET_FILLED;
						if (checkStr.equals(contentEditor.getText().toString().substring(clickPosition, clickPosition +
								1))) {
							switchCheckboxImageSpan(false, false, clickPosition);
							checkboxChanged = true;
							if (stateEdit.equals(currentState)) {
								setNoteDirty(true);
								saveNote();
							}
							return false;
						} else if (clickPosition - 1 >= 0 && checkStr.equals(contentEditor.getText().toString().substring(
								clickPosition - 1, clickPosition))) {
							switchCheckboxImageSpan(false, false, clickPosition - 1);
							checkboxChanged = true;
							if (stateEdit.equals(currentState)) {
								setNoteDirty(true);
								saveNote();
							}
							return false;
						}

						uncheckStr = NoteInfo.BULLET_EMPTY;
						if (uncheckStr.equals(contentEditor.getText().toString().substring(clickPosition, clickPosition +
								1))) {
							switchCheckboxImageSpan(false, true, clickPosition);
							checkboxChanged = true;
							if (stateEdit.equals(currentState)) {
								setNoteDirty(true);
								saveNote();
							}
							return false;
						} else if (clickPosition - 1 >= 0 && uncheckStr.equals(contentEditor.getText().toString().substring
								(clickPosition - 1, clickPosition))) {
							switchCheckboxImageSpan(false, true, clickPosition - 1);
							checkboxChanged = true;
							if (stateEdit.equals(currentState)) {
								setNoteDirty(true);
								saveNote();
							}
							return false;
						}

					}

					// Runs before focusability is cleared below, because it only applies while the
					// title is still focusable.
					if (titleEditor != null && titleEditor.isFocusable() == true) {
						updateScrollMarginForState(noteData.getNoteInfo().getFontSize());
					}

					if (titleEditor != null) {
						titleEditor.clearFocus();
						titleEditor.setFocusable(false);
						titleEditor.setFocusableInTouchMode(false);
					}

					if (isAciton) {

						// Posted so the cursor and scroll are set after this touch is done. The
						// context check skips the update if the fragment was detached in the
						// meantime.
						scrollView.post(new Runnable() {
							@Override
							public void run() {
								if (getContext() == null) {
									LogUtils.debug("EditWidgetFragment", "mScrollView.post viewToEdit getContext() == null");
									return;
								}
								refreshContent(contentEditor.getText().length(), true);
							}
						});
					} else {
						if (clickPosition < 0) {
							return true;
						}
						scrollView.post(new Runnable() {
							@Override
							public void run() {
								if (getContext() == null) {
									LogUtils.debug("EditWidgetFragment", "mScrollView.post viewToEdit getContext() == null");
									return;
								}
								refreshContent(clickPosition, true);
							}
						});
					}

					if (isAciton) {
						scrollView.scrollToBottom();
					}

				} else {
					LogUtils.debug("EditWidgetFragment", "onTouch,ACTION_UP,OutSide RecordSpan,mRecordSpanHorizontalMove:" + horizontalMove);
					// A record span being dragged gets the up event so it can finish the drag. Any
					// exception is logged rather than thrown out of the touch handler.
					if (horizontalMove && currentRecordSpan != null) {
						try {
							currentRecordSpan.onTouch(null, event);
						} catch (Exception e) {
                            LogUtils.error("EditWidgetFragment", e.getMessage());
							TraceLogger.logEvent("WidgetRecordSpanTouch", "IllegalArgumentException");
						}
					}

					// After a scroll in edit state, or while the popup shows, the focused editor
					// loses focusability so the scroll does not start editing.
					if (stateEdit.equals(currentState) || isPopupShowing()) {
						if (null != currentItem) {

							View editText = currentItem.getEditor();
							if (null != editText) {
								editText.setFocusable(false);
								editText.setFocusableInTouchMode(false);
							}
						}
					}
				}
				horizontalMove = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				LogUtils.debug("EditWidgetFragment", "onTouch,ACTION_CANCEL");
				// While a playing record span is under the finger, the parent is kept from
				// intercepting the rest of the gesture.
				boolean isRequestDisallow = isTouchPlayingRecordSpan(contentEditor, event);
				editWidget.requestDisallowIntercept(isRequestDisallow);
				horizontalMove = false;

				if (v instanceof LinedEditText) {
					if (handleSpanTouchCancel(event)) return true;
				}
				break;
			}
			// Events not returned earlier fall through with false, so the view's default handling
			// still runs.
			return isInPopup;

		}
	};

	/**
	 * In edit state, or when the gesture did not start on a checkbox, the long press is consumed
	 * only while a save is running. Otherwise it is always consumed, so no text selection starts.
	 */
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {

			LogUtils.debug("EditWidgetFragment", "----------OnLongClickListener-state:" + currentState);

			if (stateEdit.equals(currentState) || !isArchived) {
				boolean action = false;
				if (isSaving) {
					action = true;
				}
				return action;
			}

			return true;
		}
	};

	/**
	 * Applies the tapped background to the note. syncColor runs before setColor, and an unknown id
	 * falls back to the same value as the default button.
	 */
	private View.OnClickListener backgroundClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			noteData.syncColor();
			switch (view.getId()) {
				case R.id.btn_shape_bg_default:
					noteData.setColor(5);
					break;
				case R.id.btn_shape_bg_blue:
					noteData.setColor(7);
					break;
				case R.id.btn_shape_bg_pink:
					noteData.setColor(11);
					break;
				case R.id.btn_shape_bg_purple:
					noteData.setColor(14);
					break;
				case R.id.btn_shape_bg_yellow:
					noteData.setColor(10);
					break;
				case R.id.btn_shape_bg_green:
					noteData.setColor(3);
					break;
				case R.id.btn_shape_grid_default:
					noteData.setColor(15);
					break;
				case R.id.btn_shape_grid_blue:
					noteData.setColor(6);
					break;
				case R.id.btn_shape_grid_pink:
					noteData.setColor(13);
					break;
				case R.id.btn_shape_grid_purple:
					noteData.setColor(4);
					break;
				case R.id.btn_shape_grid_yellow:
					noteData.setColor(8);
					break;
				case R.id.btn_shape_grid_green:
					noteData.setColor(12);
					break;
				case R.id.btn_shape_lines_default:
					noteData.setColor(9);
					break;
				case R.id.btn_shape_lines_blue:
					noteData.setColor(1);
					break;
				default:
					noteData.setColor(5);
					break;
			}
			updateFontSizeButtons();
			LogUtils.debug("EditWidgetFragment", "mBGBtnListener() & setCurrentBG()");
			refreshEditorState(noteData.getNoteInfo().getFontSize());
			updateRecordButton();

			// The popup is closed only after the editor and record button are refreshed for the
			// new background.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			editWidget.refreshTitleBar();
			noteData.getNoteInfo().setEncrypted(true);

			// In view state the change is saved at once; in other states it is kept until the note
			// is saved later.
			if (EditAction.ACTION_VIEW.equals(currentState)) {
				saveNote();
			}
			// The report's type field carries the note's font size after the change.
			ReportUtils.trackEventVarargs("011|001|01|040", true, "type",
					String.valueOf(noteData.getNoteInfo().getFontSize()));
		}
	};

	private Dialog confirmDialog = null;
}
