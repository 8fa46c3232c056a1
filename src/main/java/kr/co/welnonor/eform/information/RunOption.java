/*
 * Holds the run options of a form viewer as typed fields with declared defaults, and converts them
 * to and from one flat JSON object whose keys are the setter names, such as setLogLevel for
 * logLevel. The string constructor hands its text to initializeRunOption, which requires each
 * older key and reads later ones only when present and non-null, so those keep their defaults when
 * missing. getJson writes the option fields under the same keys and then lays the pairs collected
 * by appendJson over them. Two multi-value options are kept as comma-joined enum names and split
 * back into lists by their getters.
 */
package kr.co.welnonor.eform.information;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.welnonor.eform.type.enumtype.LogLevel;
import kr.co.welnonor.eform.type.enumtype.Notification;
import kr.co.welnonor.eform.type.enumtype.Position;
import kr.co.welnonor.eform.type.enumtype.SaveType;
import kr.co.welnonor.eform.type.enumtype.ScreenOrientation;
import kr.co.welnonor.eform.type.enumtype.SectionType;
import kr.co.welnonor.eform.type.enumtype.TempSaveCheck;
import kr.co.welnonor.eform.type.enumtype.TextInputAreaLimit;
import kr.co.welnonor.eform.type.enumtype.VerticalAlign;

import org.json.JSONException;
import org.json.JSONObject;

public class RunOption {

	/**
	 * Extra key/value pairs added through appendJson and written last by getJson, so a key equal
	 * to a built-in one replaces that option in the output. Only appendJson fills this map;
	 * initializeRunOption never does, so an instance rebuilt from getJson output starts with it
	 * empty and only recognized keys reach its fields.
	 */
	private HashMap<String, Object> jsonMap = new HashMap<>();

	/**
	 * Leaves every option at the initializer values declared below; nothing is parsed.
	 */
	public RunOption() {
		super();
	}

	/**
	 * A malformed string or a missing mandatory key raises JSONException, and an unknown enum name
	 * raises IllegalArgumentException from valueOf. Either way the exception leaves the
	 * constructor, so a caller never receives a half-filled instance.
	 */
	public RunOption(String jsonString) throws JSONException {
		super();
		initializeRunOption(jsonString);
	}

	/**
	 * These deprecated fields are still read by initializeRunOption with plain getters and written
	 * by getJson, so parsed JSON must carry their keys even though newer code no longer uses the
	 * accessors.
	 */
	@Deprecated
	private boolean topToolbarSaveButtonVisible = true;
	@Deprecated
	private boolean topToolbarTempSaveButtonVisible = true;
	@Deprecated
	private boolean topToolbarDrawingToggleButtonVisible = true;
	@Deprecated
	private boolean topToolbarRecordButtonVisible = false;
	@Deprecated
	private String topToolbarSaveButtonText = "";
	@Deprecated
	private String topToolbarTempSaveButtonText = "";
	@Deprecated
	private String topToolbarExitButtonText = "";
	@Deprecated
	private String nextDocumentOpenDialogButtonsVisible = "{\"savemove\":\"true\",\"tempsavemove\":\"true\",\"move\":\"true\"}";
	@Deprecated
	private String topToolbarButton = "";
	@Deprecated
	private boolean topToolbarVisible = true;
	@Deprecated
	private boolean bottomToolbarVisible = true;
	private boolean toolbarDoubleTapHide = true;
	private ScreenOrientation screenOrientation = ScreenOrientation.Sensor;
	private boolean showNumberPopupOnPageMove = true;
	private boolean firstPageLoad = false;
	private boolean pageTouchEnable = true;
	/**
	 * Stored as a float but carried through JSON as a double. getJson widens it and
	 * initializeRunOption narrows it with a cast, so 1.1f is written as 1.100000023841858 and
	 * reads back as 1.1f. A NaN or infinite value makes getJson throw JSONException.
	 */
	private float defaultZoomRate = -1;
	private boolean initializeScrollOnPageMove = false;
	private boolean initializeScaleOnPageMove = false;
	private boolean parameterDefaultValueClear = true;
	private LogLevel logLevel = LogLevel.ERROR;
	private boolean fosLogging = false;
	private boolean useCaching = false;
	private boolean useSaveConfirmDialog = true;
	private boolean useTempSaveConfirmDialog = true;
	private boolean useTempSave2ConfirmDialog = true;
	private boolean useExitConfirmDialog = true;
	/**
	 * Save returns data XML and an image by default, while the two temp-save variants below return
	 * neither; each save kind has its own independent flag.
	 */
	private boolean returnDataXmlOnSave = true;
	private boolean returnImageOnSave = true;
	private boolean returnDataXmlOnTempSave = false;
	private boolean returnDataXmlOnTempSave2 = false;
	private boolean returnImageOnTempSave = false;
	private boolean returnImageOnTempSave2 = false;
	private boolean includesDrawingOnDataXml = true;

	@Deprecated
	private String requiredErrorPopupTitle = "";
	@Deprecated
	private String moveNextFormConfirmButton = "";
	@Deprecated
	private String dialogMessage = "";
	@Deprecated
	private boolean dataXmlCompressionSave = false;

	/**
	 * Free-form text passed through unchanged; nothing in this class checks its contents.
	 */
	private String imageSaveOption = "";
	private boolean dataXmlSaveAsFileOnSave = true;
	private boolean dataXmlSaveAsFileOnTempSave = true;
	private boolean dataXmlSaveAsFileOnTempSave2 = true;
	private boolean includesDrawingOnTempDocument = true;
	private String parameterAsFileNameOnSave = "";
	private String drawingPen = "";
	private boolean preventScreenCapture = false;
	/**
	 * Read with getInt when parsing and stored as given, so zero or a negative number is not
	 * rejected here; 5000 is five seconds.
	 */
	private int urlConnectTimeoutInMilisecond = 5000;

	@Deprecated
	private String secure16ByteKey = "";
	@Deprecated
	private boolean returnPdfOnSave = false;
	@Deprecated
	private String pdfLibraryName = "";
	@Deprecated
	private String passwordOnPdfSave = "";
	@Deprecated
	private boolean usePasswordOnPdfSave = false;
	private boolean includesChangedFormOnDataXml = true;

	@Deprecated
	private boolean bottomToolbarButtonsVisibleOnPenDrawMode = false;
	@Deprecated
	private boolean useCameraAttachPage = false;

	private boolean saveRecordFileIntoMultipleParts = false;
	private boolean secureTempSave = false;
	private boolean secureSave = false;
	private boolean openOnlyDeviceGeneratesAnSecureTempFile = false;
	private boolean checkTempSaveFileWhenDocumentLoad = false;
	private boolean returnTempDocumentOnSave = false;

	private boolean deleteLocalTempFileOnSave = false;
	private boolean includesDataFieldDescriptionOnDataXml = false;
	/**
	 * Like nextDocumentOpenDialogButtonsVisible, this is JSON text stored as a plain string; its
	 * default has one "signature" key with the string value "false".
	 */
	private String preventFingerTouchEvent = "{\"signature\" : \"false\"}";
	private String externalControlDefinedPath = "";
	private String collaborativeCompanyInformation = "";

	private boolean requiredCheckOnTempSave = false;
	private boolean requiredCheckOnTempSave2 = false;

	private boolean returnTempDocumentOnTempSave = true;
	private boolean returnTempDocumentOnTempSave2 = true;
	private boolean tempFileSaveOnPrivateFolder = false;

	private boolean useNextDocumentOpenDialogAfterSave = true;

	private boolean useReLoadDialogOnDocumentLoadFail = false;

	private boolean autoTempSave = false;
	/**
	 * Counted in seconds, unlike the two millisecond timeouts in this class: 600 is ten minutes.
	 */
	private int autoTempSaveTimeInSecond = 600;

	private boolean callSaveEventOnNextPageMoveAtLastPage = false;
	private boolean enableRequiredErrorPopupContentsLineFeed = true;

	private String securityKeyboardOption = "";

	private boolean iconModeToInputOrderButton = false;
	private boolean iconModeToSignatureButton = false;

	/**
	 * Defaults to -1 and is a mandatory integer key when parsing; the value is stored without
	 * range checks.
	 */
	private int deletePrivateTempFilesForDaysFromToday = -1;
	private String uiStyle = "";

	private boolean displaySaveConfirmDialogBeforeRequiredCheck = true;
	private boolean alwaysDisplayRequiredInput = false;
	/**
	 * Both positions default to Position.Confirm and are replaced only when the JSON carries a
	 * non-null name for them.
	 */
	private Position attachPagePosition = Position.Confirm;
	private Position pageTemplatePosition = Position.Confirm;
	private boolean backgroundVisibleAtAttachPage = false;
	/**
	 * Comma-joined SaveType names, and the only option field that starts as null. getJson puts
	 * null, which drops the key, and initializeRunOption's isNull check then leaves the field
	 * null, so an unset value survives a round trip.
	 */
	private String preventSaveAtInitializationError = null;
	private boolean deleteLocalTempFileOnNewFileOpen = false;
	/**
	 * A free string rather than an enum, so any text is accepted and stored as given.
	 */
	private String firstVisiblePageOnDocumentLoad = "FirstPage";
	private VerticalAlign scrollPositionOnDocumentLoad = VerticalAlign.Top;
	private String secureKey = "";
	private boolean penDrawingLoadOnDocumentLoad = false;
	/**
	 * Comma-joined SectionType names; the empty default makes the getter return an empty list.
	 */
	private String preventPenDrawingOnSection = "";
	private boolean useInputControlsInRepeatSection = false;
	private boolean useInputControlOrderInFirstActivationRepeatSection = false;

	private boolean compressionSave = false;
	private boolean compressionTempSave = false;
	private boolean compressionTempSave2 = false;

	/**
	 * Both temp-save check modes start at TempSaveCheck.None and are optional keys when parsing.
	 */
	private TempSaveCheck sameCheckAsSaveWhenTempSave = TempSaveCheck.None;
	private TempSaveCheck sameCheckAsSaveWhenTempSave2 = TempSaveCheck.None;

	private boolean forceSaveToPerformBeforeMovingToTheNextDocument = false;

	private boolean runAsRepositoryV2 = false;

	private TextInputAreaLimit textInputAreaLimit = TextInputAreaLimit.None;
	private boolean textInputAreaLimitContainControlsSetting = false;
	private Notification textInputAreaLimitNotification = Notification.None;

	private boolean ignorePublish = false;
	private boolean systemNavigationBarVisible = true;
	private boolean inactivityTimeoutExit = false;
	/**
	 * 1000 * 60 * 30 evaluates to 1,800,000; as an int the field can hold at most about 24.8 days
	 * in milliseconds.
	 */
	private int inactivityTimeoutInMilisecond = 1000 * 60 * 30; // 30 분 기본값

	public boolean isToolbarDoubleTapHide() {
		return toolbarDoubleTapHide;
	}

	public void setToolbarDoubleTapHide(boolean toolbarDoubleTapHide) {
		this.toolbarDoubleTapHide = toolbarDoubleTapHide;
	}

	public ScreenOrientation getScreenOrientation() {
		return screenOrientation;
	}

	public void setScreenOrientation(ScreenOrientation screenOrientation) {
		this.screenOrientation = screenOrientation;
	}

	public boolean isShowNumberPopupOnPageMove() {
		return showNumberPopupOnPageMove;
	}

	public void setShowNumberPopupOnPageMove(boolean showNumberPopupOnPageMove) {
		this.showNumberPopupOnPageMove = showNumberPopupOnPageMove;
	}

	public boolean isFirstPageLoad() {
		return firstPageLoad;
	}

	public void setFirstPageLoad(boolean firstPageLoad) {
		this.firstPageLoad = firstPageLoad;
	}

	public boolean isPageTouchEnable() {
		return pageTouchEnable;
	}

	public void setPageTouchEnable(boolean pageTouchEnable) {
		this.pageTouchEnable = pageTouchEnable;
	}

	public float getDefaultZoomRate() {
		return defaultZoomRate;
	}

	/**
	 * Stored without validation; any float, including the negative default, is accepted.
	 */
	public void setDefaultZoomRate(float defaultZoomRate) {
		this.defaultZoomRate = defaultZoomRate;
	}

	public boolean isInitializeScrollOnPageMove() {
		return initializeScrollOnPageMove;
	}

	public void setInitializeScrollOnPageMove(boolean initializeScrollOnPageMove) {
		this.initializeScrollOnPageMove = initializeScrollOnPageMove;
	}

	public boolean isInitializeScaleOnPageMove() {
		return initializeScaleOnPageMove;
	}

	public void setInitializeScaleOnPageMove(boolean initializeScaleOnPageMove) {
		this.initializeScaleOnPageMove = initializeScaleOnPageMove;
	}

	public boolean isParameterDefaultValueClear() {
		return parameterDefaultValueClear;
	}

	public void setParameterDefaultValueClear(boolean parameterDefaultValueClear) {
		this.parameterDefaultValueClear = parameterDefaultValueClear;
	}

	public LogLevel getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}

	public boolean isFosLogging() {
		return fosLogging;
	}

	public void setFosLogging(boolean fosLogging) {
		this.fosLogging = fosLogging;
	}

	public boolean isUseCaching() {
		return useCaching;
	}

	public void setUseCaching(boolean useCaching) {
		this.useCaching = useCaching;
	}

	public boolean isUseSaveConfirmDialog() {
		return useSaveConfirmDialog;
	}

	public void setUseSaveConfirmDialog(boolean useSaveConfirmDialog) {
		this.useSaveConfirmDialog = useSaveConfirmDialog;
	}

	public boolean isUseTempSaveConfirmDialog() {
		return useTempSaveConfirmDialog;
	}

	public void setUseTempSaveConfirmDialog(boolean useTempSaveConfirmDialog) {
		this.useTempSaveConfirmDialog = useTempSaveConfirmDialog;
	}

	public boolean isUseTempSave2ConfirmDialog() {
		return useTempSave2ConfirmDialog;
	}

	public void setUseTempSave2ConfirmDialog(boolean useTempSave2ConfirmDialog) {
		this.useTempSave2ConfirmDialog = useTempSave2ConfirmDialog;
	}

	public boolean isUseExitConfirmDialog() {
		return useExitConfirmDialog;
	}

	public void setUseExitConfirmDialog(boolean useExitConfirmDialog) {
		this.useExitConfirmDialog = useExitConfirmDialog;
	}

	public boolean isReturnDataXmlOnSave() {
		return returnDataXmlOnSave;
	}

	public void setReturnDataXmlOnSave(boolean returnDataXmlOnSave) {
		this.returnDataXmlOnSave = returnDataXmlOnSave;
	}

	public boolean isReturnImageOnSave() {
		return returnImageOnSave;
	}

	public void setReturnImageOnSave(boolean returnImageOnSave) {
		this.returnImageOnSave = returnImageOnSave;
	}

	public boolean isReturnDataXmlOnTempSave() {
		return returnDataXmlOnTempSave;
	}

	public void setReturnDataXmlOnTempSave(boolean returnDataXmlOnTempSave) {
		this.returnDataXmlOnTempSave = returnDataXmlOnTempSave;
	}

	public boolean isReturnDataXmlOnTempSave2() {
		return returnDataXmlOnTempSave2;
	}

	public void setReturnDataXmlOnTempSave2(boolean returnDataXmlOnTempSave2) {
		this.returnDataXmlOnTempSave2 = returnDataXmlOnTempSave2;
	}

	public boolean isReturnImageOnTempSave() {
		return returnImageOnTempSave;
	}

	public void setReturnImageOnTempSave(boolean returnImageOnTempSave) {
		this.returnImageOnTempSave = returnImageOnTempSave;
	}

	public boolean isReturnImageOnTempSave2() {
		return returnImageOnTempSave2;
	}

	public void setReturnImageOnTempSave2(boolean returnImageOnTempSave2) {
		this.returnImageOnTempSave2 = returnImageOnTempSave2;
	}

	public boolean isIncludesDrawingOnDataXml() {
		return includesDrawingOnDataXml;
	}

	public void setIncludesDrawingOnDataXml(boolean includesDrawingOnDataXml) {
		this.includesDrawingOnDataXml = includesDrawingOnDataXml;
	}

	public String getImageSaveOption() {
		return imageSaveOption;
	}

	public void setImageSaveOption(String imageSaveOption) {
		this.imageSaveOption = imageSaveOption;
	}

	public boolean isDataXmlSaveAsFileOnSave() {
		return dataXmlSaveAsFileOnSave;
	}

	public void setDataXmlSaveAsFileOnSave(boolean dataXmlSaveAsFileOnSave) {
		this.dataXmlSaveAsFileOnSave = dataXmlSaveAsFileOnSave;
	}

	public boolean isDataXmlSaveAsFileOnTempSave() {
		return dataXmlSaveAsFileOnTempSave;
	}

	public void setDataXmlSaveAsFileOnTempSave(boolean dataXmlSaveAsFileOnTempSave) {
		this.dataXmlSaveAsFileOnTempSave = dataXmlSaveAsFileOnTempSave;
	}

	public boolean isDataXmlSaveAsFileOnTempSave2() {
		return dataXmlSaveAsFileOnTempSave2;
	}

	public void setDataXmlSaveAsFileOnTempSave2(boolean dataXmlSaveAsFileOnTempSave2) {
		this.dataXmlSaveAsFileOnTempSave2 = dataXmlSaveAsFileOnTempSave2;
	}

	public boolean isIncludesDrawingOnTempDocument() {
		return includesDrawingOnTempDocument;
	}

	public void setIncludesDrawingOnTempDocument(boolean includesDrawingOnTempDocument) {
		this.includesDrawingOnTempDocument = includesDrawingOnTempDocument;
	}

	public String getParameterAsFileNameOnSave() {
		return parameterAsFileNameOnSave;
	}

	public void setParameterAsFileNameOnSave(String parameterAsFileNameOnSave) {
		this.parameterAsFileNameOnSave = parameterAsFileNameOnSave;
	}

	public String getDrawingPen() {
		return drawingPen;
	}

	public void setDrawingPen(String drawingPen) {
		this.drawingPen = drawingPen;
	}

	public boolean isPreventScreenCapture() {
		return preventScreenCapture;
	}

	public void setPreventScreenCapture(boolean preventScreenCapture) {
		this.preventScreenCapture = preventScreenCapture;
	}

	public int getUrlConnectTimeoutInMilisecond() {
		return urlConnectTimeoutInMilisecond;
	}

	/**
	 * No bound check: the value is stored exactly as passed.
	 */
	public void setUrlConnectTimeoutInMilisecond(int urlConnectTimeoutInMilisecond) {
		this.urlConnectTimeoutInMilisecond = urlConnectTimeoutInMilisecond;
	}

	public boolean isIncludesChangedFormOnDataXml() {
		return includesChangedFormOnDataXml;
	}

	public void setIncludesChangedFormOnDataXml(boolean includesChangedFormOnDataXml) {
		this.includesChangedFormOnDataXml = includesChangedFormOnDataXml;
	}

	public boolean isSaveRecordFileIntoMultipleParts() {
		return saveRecordFileIntoMultipleParts;
	}

	public void setSaveRecordFileIntoMultipleParts(boolean saveRecordFileIntoMultipleParts) {
		this.saveRecordFileIntoMultipleParts = saveRecordFileIntoMultipleParts;
	}

	public boolean isSecureTempSave() {
		return secureTempSave;
	}

	public void setSecureTempSave(boolean secureTempSave) {
		this.secureTempSave = secureTempSave;
	}

	public boolean isSecureSave() {
		return secureSave;
	}

	public void setSecureSave(boolean secureSave) {
		this.secureSave = secureSave;
	}

	public boolean isOpenOnlyDeviceGeneratesAnSecureTempFile() {
		return openOnlyDeviceGeneratesAnSecureTempFile;
	}

	public void setOpenOnlyDeviceGeneratesAnSecureTempFile(boolean openOnlyDeviceGeneratesAnSecureTempFile) {
		this.openOnlyDeviceGeneratesAnSecureTempFile = openOnlyDeviceGeneratesAnSecureTempFile;
	}

	public boolean isCheckTempSaveFileWhenDocumentLoad() {
		return checkTempSaveFileWhenDocumentLoad;
	}

	public void setCheckTempSaveFileWhenDocumentLoad(boolean checkTempSaveFileWhenDocumentLoad) {
		this.checkTempSaveFileWhenDocumentLoad = checkTempSaveFileWhenDocumentLoad;
	}

	public boolean isReturnTempDocumentOnSave() {
		return returnTempDocumentOnSave;
	}

	public void setReturnTempDocumentOnSave(boolean returnTempDocumentOnSave) {
		this.returnTempDocumentOnSave = returnTempDocumentOnSave;
	}

	public boolean isDeleteLocalTempFileOnSave() {
		return deleteLocalTempFileOnSave;
	}

	public void setDeleteLocalTempFileOnSave(boolean deleteLocalTempFileOnSave) {
		this.deleteLocalTempFileOnSave = deleteLocalTempFileOnSave;
	}

	public boolean isIncludesDataFieldDescriptionOnDataXml() {
		return includesDataFieldDescriptionOnDataXml;
	}

	public void setIncludesDataFieldDescriptionOnDataXml(boolean includesDataFieldDescriptionOnDataXml) {
		this.includesDataFieldDescriptionOnDataXml = includesDataFieldDescriptionOnDataXml;
	}

	public String getPreventFingerTouchEvent() {
		return preventFingerTouchEvent;
	}

	/**
	 * Accepts any string; the text is not parsed here, so invalid JSON only shows up wherever it
	 * is later read.
	 */
	public void setPreventFingerTouchEvent(String preventFingerTouchEvent) {
		this.preventFingerTouchEvent = preventFingerTouchEvent;
	}

	public String getCollaborativeCompanyInformation() {
		return collaborativeCompanyInformation;
	}

	public void setCollaborativeCompanyInformation(String collaborativeCompanyInformation) {
		this.collaborativeCompanyInformation = collaborativeCompanyInformation;
	}

	public String getExternalControlDefinedPath() {
		return externalControlDefinedPath;
	}

	public void setExternalControlDefinedPath(String externalControlDefinedPath) {
		this.externalControlDefinedPath = externalControlDefinedPath;
	}

	public boolean isTempFileSaveOnPrivateFolder() {
		return tempFileSaveOnPrivateFolder;
	}

	public void setTempFileSaveOnPrivateFolder(boolean tempFileSaveOnPrivateFolder) {
		this.tempFileSaveOnPrivateFolder = tempFileSaveOnPrivateFolder;
	}

	public boolean isRequiredCheckOnTempSave2() {
		return requiredCheckOnTempSave2;
	}

	public void setRequiredCheckOnTempSave2(boolean requiredCheckOnTempSave2) {
		this.requiredCheckOnTempSave2 = requiredCheckOnTempSave2;
	}

	public boolean isReturnTempDocumentOnTempSave2() {
		return returnTempDocumentOnTempSave2;
	}

	public void setReturnTempDocumentOnTempSave2(boolean returnTempDocumentOnTempSave2) {
		this.returnTempDocumentOnTempSave2 = returnTempDocumentOnTempSave2;
	}

	public boolean isUseNextDocumentOpenDialogAfterSave() {
		return useNextDocumentOpenDialogAfterSave;
	}

	public void setUseNextDocumentOpenDialogAfterSave(boolean useNextDocumentOpenDialogAfterSave) {
		this.useNextDocumentOpenDialogAfterSave = useNextDocumentOpenDialogAfterSave;
	}

	public boolean isUseReLoadDialogOnDocumentLoadFail() {
		return useReLoadDialogOnDocumentLoadFail;
	}

	public void setUseReLoadDialogOnDocumentLoadFail(boolean useReLoadDialogOnDocumentLoadFail) {
		this.useReLoadDialogOnDocumentLoadFail = useReLoadDialogOnDocumentLoadFail;
	}

	public boolean isAutoTempSave() {
		return autoTempSave;
	}

	public void setAutoTempSave(boolean autoTempSave) {
		this.autoTempSave = autoTempSave;
	}

	public int getAutoTempSaveTimeInSecond() {
		return autoTempSaveTimeInSecond;
	}

	/**
	 * Stored as given; zero or negative seconds are not rejected by this setter.
	 */
	public void setAutoTempSaveTimeInSecond(int autoTempSaveTimeInSecond) {
		this.autoTempSaveTimeInSecond = autoTempSaveTimeInSecond;
	}

	public boolean isCallSaveEventOnNextPageMoveAtLastPage() {
		return callSaveEventOnNextPageMoveAtLastPage;
	}

	public void setCallSaveEventOnNextPageMoveAtLastPage(boolean callSaveEventOnNextPageMoveAtLastPage) {
		this.callSaveEventOnNextPageMoveAtLastPage = callSaveEventOnNextPageMoveAtLastPage;
	}

	public boolean isEnableRequiredErrorPopupContentsLineFeed() {
		return enableRequiredErrorPopupContentsLineFeed;
	}

	public void setEnableRequiredErrorPopupContentsLineFeed(boolean enableRequiredErrorPopupContentsLineFeed) {
		this.enableRequiredErrorPopupContentsLineFeed = enableRequiredErrorPopupContentsLineFeed;
	}

	public String getSecurityKeyboardOption() {
		return securityKeyboardOption;
	}

	public void setSecurityKeyboardOption(String securityKeyboardOption) {
		this.securityKeyboardOption = securityKeyboardOption;
	}

	public boolean isIconModeToInputOrderButton() {
		return iconModeToInputOrderButton;
	}

	public void setIconModeToInputOrderButton(boolean iconModeToInputOrderButton) {
		this.iconModeToInputOrderButton = iconModeToInputOrderButton;
	}

	public boolean isIconModeToSignatureButton() {
		return iconModeToSignatureButton;
	}

	public void setIconModeToSignatureButton(boolean iconModeToSignatureButton) {
		this.iconModeToSignatureButton = iconModeToSignatureButton;
	}

	public boolean isRequiredCheckOnTempSave() {
		return requiredCheckOnTempSave;
	}

	public void setRequiredCheckOnTempSave(boolean requiredCheckOnTempSave) {
		this.requiredCheckOnTempSave = requiredCheckOnTempSave;
	}

	public boolean isReturnTempDocumentOnTempSave() {
		return returnTempDocumentOnTempSave;
	}

	public void setReturnTempDocumentOnTempSave(boolean returnTempDocumentOnTempSave) {
		this.returnTempDocumentOnTempSave = returnTempDocumentOnTempSave;
	}

	public int getDeletePrivateTempFilesForDaysFromToday() {
		return deletePrivateTempFilesForDaysFromToday;
	}

	/**
	 * Stored without checking; the negative default stays valid input here.
	 */
	public void setDeletePrivateTempFilesForDaysFromToday(int deletePrivateTempFilesForDaysFromToday) {
		this.deletePrivateTempFilesForDaysFromToday = deletePrivateTempFilesForDaysFromToday;
	}

	public String getUiStyle() {
		return uiStyle;
	}

	public void setUiStyle(String uiStyle) {
		this.uiStyle = uiStyle;
	}

	public boolean isDisplaySaveConfirmDialogBeforeRequiredCheck() {
		return displaySaveConfirmDialogBeforeRequiredCheck;
	}

	public void setDisplaySaveConfirmDialogBeforeRequiredCheck(boolean displaySaveConfirmDialogBeforeRequiredCheck) {
		this.displaySaveConfirmDialogBeforeRequiredCheck = displaySaveConfirmDialogBeforeRequiredCheck;
	}

	public boolean isAlwaysDisplayRequiredInput() {
		return alwaysDisplayRequiredInput;
	}

	public void setAlwaysDisplayRequiredInput(boolean alwaysDisplayRequiredInput) {
		this.alwaysDisplayRequiredInput = alwaysDisplayRequiredInput;
	}

	/**
	 * Stores a raw value under key for getJson to write after all options; a later call with the
	 * same key replaces the earlier value. A setter-named key such as setLogLevel overrides that
	 * option in the output without touching the field, so the getter and the JSON can then
	 * disagree.
	 */
	public void appendJson(String key, Object value) {
		jsonMap.put(key, value);
	}

	public Position getAttachPagePosition() {
		return attachPagePosition;
	}

	public void setAttachPagePosition(Position attachPagePosition) {
		this.attachPagePosition = attachPagePosition;
	}

	public boolean isBackgroundVisibleAtAttachPage() {
		return backgroundVisibleAtAttachPage;
	}

	public void setBackgroundVisibleAtAttachPage(boolean backgroundVisibleAtAttachPage) {
		this.backgroundVisibleAtAttachPage = backgroundVisibleAtAttachPage;
	}

	public Position getPageTemplatePosition() {
		return pageTemplatePosition;
	}

	public void setPageTemplatePosition(Position pageTemplatePosition) {
		this.pageTemplatePosition = pageTemplatePosition;
	}

	/**
	 * Builds a new list on each call from the comma-joined string; a null or empty string gives an
	 * empty list. Names must match SaveType constants exactly, with no spaces: "P, Q" makes
	 * valueOf receive " Q" and throw IllegalArgumentException.
	 */
	public ArrayList<SaveType> getPreventSaveAtInitializationError() {
		ArrayList<SaveType> typeList = new ArrayList<SaveType>();
		if (preventSaveAtInitializationError != null && !preventSaveAtInitializationError.equals("")) {
			if (preventSaveAtInitializationError.split(",", 10).length > 0) {
				// The limit of 10 caps the pieces at ten, so the string can hold at most ten
				// names; a positive limit also keeps trailing empty pieces, so a trailing comma
				// yields an empty name that valueOf rejects.
				String[] splitStr = preventSaveAtInitializationError.split(",", 10);
				for (String s : splitStr) {
					// valueOf is case-sensitive and throws IllegalArgumentException for any text
					// that is not a constant name.
					typeList.add(SaveType.valueOf(s));
				}
			}
		}
		return typeList;
	}

	/**
	 * Joins the names with commas, then trims the last one: for constants P and Q the loop builds
	 * "P,Q," and the stored value becomes "P,Q". A null or empty argument list returns without
	 * change, so this setter cannot reset the option to none; duplicate arguments are kept and
	 * come back twice from the getter.
	 */
	public void setPreventSaveAtInitializationError(SaveType... type) {
		if (type != null && type.length > 0) {
			String appendStr = "";
			for (SaveType saveType : type) {
				// The getter reverses this with valueOf, which matches name(), so the pair agrees
				// only while toString returns the constant's name.
				appendStr += saveType.toString() + ",";
			}

			// Safe from an empty-string substring because this branch runs only when at least one
			// name was appended, leaving at least one trailing comma to drop.
			preventSaveAtInitializationError = appendStr.substring(0, appendStr.length() - 1);
		}
	}

	public boolean isDeleteLocalTempFileOnNewFileOpen() {
		return deleteLocalTempFileOnNewFileOpen;
	}

	public void setDeleteLocalTempFileOnNewFileOpen(boolean deleteLocalTempFileOnNewFileOpen) {
		this.deleteLocalTempFileOnNewFileOpen = deleteLocalTempFileOnNewFileOpen;
	}

	public String getFirstVisiblePageOnDocumentLoad() {
		return firstVisiblePageOnDocumentLoad;
	}

	public void setFirstVisiblePageOnDocumentLoad(String firstVisiblePageOnDocumentLoad) {
		this.firstVisiblePageOnDocumentLoad = firstVisiblePageOnDocumentLoad;
	}

	public VerticalAlign getScrollPositionOnDocumentLoad() {
		return scrollPositionOnDocumentLoad;
	}

	public void setScrollPositionOnDocumentLoad(VerticalAlign scrollPositionOnDocumentLoad) {
		this.scrollPositionOnDocumentLoad = scrollPositionOnDocumentLoad;
	}

	public String getSecureKey() {
		return secureKey;
	}

	public void setSecureKey(String secureKey) {
		this.secureKey = secureKey;
	}

	public boolean isPenDrawingLoadOnDocumentLoad() {
		return penDrawingLoadOnDocumentLoad;
	}

	public void setPenDrawingLoadOnDocumentLoad(boolean penDrawingLoadOnDocumentLoad) {
		this.penDrawingLoadOnDocumentLoad = penDrawingLoadOnDocumentLoad;
	}

	/**
	 * Same split-and-valueOf scheme as getPreventSaveAtInitializationError, applied to
	 * SectionType; the same ten-name limit and exact-name rule hold.
	 */
	public ArrayList<SectionType> getPreventPenDrawingOnSection() {
		ArrayList<SectionType> typeList = new ArrayList<SectionType>();
		if (preventPenDrawingOnSection != null && !preventPenDrawingOnSection.equals("")) {
			if (preventPenDrawingOnSection.split(",", 10).length > 0) {
				String[] splitStr = preventPenDrawingOnSection.split(",", 10);
				for (String s : splitStr) {
					typeList.add(SectionType.valueOf(s));
				}
			}
		}
		return typeList;
	}

	/**
	 * Same joining as setPreventSaveAtInitializationError: no arguments leaves the old value, and
	 * the last comma is trimmed.
	 */
	public void setPreventPenDrawingOnSection(SectionType... type) {
		if (type != null && type.length > 0) {
			String appendStr = "";
			for (SectionType sectionType : type) {
				appendStr += sectionType.toString() + ",";
			}

			preventPenDrawingOnSection = appendStr.substring(0, appendStr.length() - 1);
		}
	}

	public boolean isUseInputControlsInRepeatSection() {
		return useInputControlsInRepeatSection;
	}

	public void setUseInputControlsInRepeatSection(boolean useInputControlsInRepeatSection) {
		this.useInputControlsInRepeatSection = useInputControlsInRepeatSection;
	}

	public boolean isUseInputControlOrderInFirstActivationRepeatSection() {
		return useInputControlOrderInFirstActivationRepeatSection;
	}

	public void setUseInputControlOrderInFirstActivationRepeatSection(
			boolean useInputControlOrderInFirstActivationRepeatSection) {
		this.useInputControlOrderInFirstActivationRepeatSection = useInputControlOrderInFirstActivationRepeatSection;
	}

	public boolean isCompressionSave() {
		return compressionSave;
	}

	public void setCompressionSave(boolean compressionSave) {
		this.compressionSave = compressionSave;
	}

	public boolean isCompressionTempSave() {
		return compressionTempSave;
	}

	public void setCompressionTempSave(boolean compressionTempSave) {
		this.compressionTempSave = compressionTempSave;
	}

	public boolean isCompressionTempSave2() {
		return compressionTempSave2;
	}

	public void setCompressionTempSave2(boolean compressionTempSave2) {
		this.compressionTempSave2 = compressionTempSave2;
	}

	public TempSaveCheck getSameCheckAsSaveWhenTempSave() {
		return sameCheckAsSaveWhenTempSave;
	}

	public void setSameCheckAsSaveWhenTempSave(TempSaveCheck sameCheckAsSaveWhenTempSave) {
		this.sameCheckAsSaveWhenTempSave = sameCheckAsSaveWhenTempSave;
	}

	public TempSaveCheck getSameCheckAsSaveWhenTempSave2() {
		return sameCheckAsSaveWhenTempSave2;
	}

	public void setSameCheckAsSaveWhenTempSave2(TempSaveCheck sameCheckAsSaveWhenTempSave2) {
		this.sameCheckAsSaveWhenTempSave2 = sameCheckAsSaveWhenTempSave2;
	}

	public boolean isForceSaveToPerformBeforeMovingToTheNextDocument() {
		return forceSaveToPerformBeforeMovingToTheNextDocument;
	}

	public void setForceSaveToPerformBeforeMovingToTheNextDocument(
			boolean forceSaveToPerformBeforeMovingToTheNextDocument) {
		this.forceSaveToPerformBeforeMovingToTheNextDocument = forceSaveToPerformBeforeMovingToTheNextDocument;
	}

	public void setRunAsRepositoryV2(boolean runAsRepositoryV2) {
		this.runAsRepositoryV2 = runAsRepositoryV2;
	}

	public boolean isRunAsRepositoryV2() {
		return runAsRepositoryV2;
	}

	public TextInputAreaLimit getTextInputAreaLimit() {
		return textInputAreaLimit;
	}

	public void setTextInputAreaLimit(TextInputAreaLimit textInputAreaLimit) {
		this.textInputAreaLimit = textInputAreaLimit;
	}

	public boolean isTextInputAreaLimitContainControlsSetting() {
		return textInputAreaLimitContainControlsSetting;
	}

	public void setTextInputAreaLimitContainControlsSetting(boolean textInputAreaLimitContainControlsSetting) {
		this.textInputAreaLimitContainControlsSetting = textInputAreaLimitContainControlsSetting;
	}

	public Notification getTextInputAreaLimitNotification() {
		return textInputAreaLimitNotification;
	}

	public void setTextInputAreaLimitNotification(Notification textInputAreaLimitNotification) {
		this.textInputAreaLimitNotification = textInputAreaLimitNotification;
	}

	public boolean isIgnorePublish() {
		return ignorePublish;
	}

	public void setIgnorePublish(boolean ignorePublish) {
		this.ignorePublish = ignorePublish;
	}

	public boolean isSystemNavigationBarVisible() {
		return systemNavigationBarVisible;
	}

	public void setSystemNavigationBarVisible(boolean systemNavigationBarVisible) {
		this.systemNavigationBarVisible = systemNavigationBarVisible;
	}

	public boolean isInactivityTimeoutExit() {
		return inactivityTimeoutExit;
	}

	public void setInactivityTimeoutExit(boolean inactivityTimeoutExit) {
		this.inactivityTimeoutExit = inactivityTimeoutExit;
	}

	public int getInactivityTimeoutInMilisecond() {
		return inactivityTimeoutInMilisecond;
	}

	public void setInactivityTimeoutInMilisecond(int inactivityTimeoutInMilisecond) {
		this.inactivityTimeoutInMilisecond = inactivityTimeoutInMilisecond;
	}

	@Deprecated
	public String getTopToolbarButton() {
		return topToolbarButton;
	}

	@Deprecated
	public void setTopToolbarButton(String topToolbarButton) {
		this.topToolbarButton = topToolbarButton;
	}

	@Deprecated
	public String getRequiredErrorPopupTitle() {
		return requiredErrorPopupTitle;
	}

	@Deprecated
	public void setRequiredErrorPopupTitle(String requiredErrorPopupTitle) {
		this.requiredErrorPopupTitle = requiredErrorPopupTitle;
	}

	/**
	 * Sets only the save flag; the two temp-save variants keep their values.
	 */
	@Deprecated
	public void setDataXmlSaveAsFile(boolean saveAsFile) {
		this.dataXmlSaveAsFileOnSave = saveAsFile;
	}

	@Deprecated
	public boolean isTopToolbarSaveButtonVisible() {
		return topToolbarSaveButtonVisible;
	}

	@Deprecated
	public void setTopToolbarSaveButtonVisible(boolean topToolbarSaveButtonVisible) {
		this.topToolbarSaveButtonVisible = topToolbarSaveButtonVisible;
	}

	@Deprecated
	public boolean isTopToolbarTempSaveButtonVisible() {
		return topToolbarTempSaveButtonVisible;
	}

	@Deprecated
	public void setTopToolbarTempSaveButtonVisible(boolean topToolbarTempSaveButtonVisible) {
		this.topToolbarTempSaveButtonVisible = topToolbarTempSaveButtonVisible;
	}

	@Deprecated
	public boolean isTopToolbarDrawingToggleButtonVisible() {
		return topToolbarDrawingToggleButtonVisible;
	}

	@Deprecated
	public void setTopToolbarDrawingToggleButtonVisible(boolean topToolbarDrawingToggleButtonVisible) {
		this.topToolbarDrawingToggleButtonVisible = topToolbarDrawingToggleButtonVisible;
	}

	@Deprecated
	public boolean isTopToolbarRecordButtonVisible() {
		return topToolbarRecordButtonVisible;
	}

	@Deprecated
	public void setTopToolbarRecordButtonVisible(boolean topToolbarRecordButtonVisible) {
		this.topToolbarRecordButtonVisible = topToolbarRecordButtonVisible;
	}

	@Deprecated
	public String getTopToolbarSaveButtonText() {
		return topToolbarSaveButtonText;
	}

	@Deprecated
	public void setTopToolbarSaveButtonText(String topToolbarSaveButtonText) {
		this.topToolbarSaveButtonText = topToolbarSaveButtonText;
	}

	@Deprecated
	public String getTopToolbarTempSaveButtonText() {
		return topToolbarTempSaveButtonText;
	}

	@Deprecated
	public void setTopToolbarTempSaveButtonText(String topToolbarTempSaveButtonText) {
		this.topToolbarTempSaveButtonText = topToolbarTempSaveButtonText;
	}

	@Deprecated
	public String getTopToolbarExitButtonText() {
		return topToolbarExitButtonText;
	}

	@Deprecated
	public void setTopToolbarExitButtonText(String topToolbarExitButtonText) {
		this.topToolbarExitButtonText = topToolbarExitButtonText;
	}

	@Deprecated
	public String getNextDocumentOpenDialogButtonsVisible() {
		return nextDocumentOpenDialogButtonsVisible;
	}

	@Deprecated
	public void setNextDocumentOpenDialogButtonsVisible(String nextDocumentOpenDialogButtonsVisible) {
		this.nextDocumentOpenDialogButtonsVisible = nextDocumentOpenDialogButtonsVisible;
	}

	@Deprecated
	public String getMoveNextFormConfirmButton() {
		return moveNextFormConfirmButton;
	}

	@Deprecated
	public void setMoveNextFormConfirmButton(String moveNextFormConfirmButton) {
		this.moveNextFormConfirmButton = moveNextFormConfirmButton;
	}

	@Deprecated
	public String getDialogMessage() {
		return dialogMessage;
	}

	@Deprecated
	public void setDialogMessage(String dialogMessage) {
		this.dialogMessage = dialogMessage;
	}

	@Deprecated
	public String getSecure16ByteKey() {
		return secure16ByteKey;
	}

	@Deprecated
	public void setSecure16ByteKey(String secure16ByteKey) {
		this.secure16ByteKey = secure16ByteKey;
	}

	@Deprecated
	public boolean isReturnPdfOnSave() {
		return returnPdfOnSave;
	}

	@Deprecated
	public void setReturnPdfOnSave(boolean returnPdfOnSave) {
		this.returnPdfOnSave = returnPdfOnSave;
	}

	@Deprecated
	public String getPdfLibraryName() {
		return pdfLibraryName;
	}

	@Deprecated
	public void setPdfLibraryName(String pdfLibraryName) {
		this.pdfLibraryName = pdfLibraryName;
	}

	@Deprecated
	public String getPasswordOnPdfSave() {
		return passwordOnPdfSave;
	}

	@Deprecated
	public void setPasswordOnPdfSave(String passwordOnPdfSave) {
		this.passwordOnPdfSave = passwordOnPdfSave;
	}

	@Deprecated
	public boolean isUsePasswordOnPdfSave() {
		return usePasswordOnPdfSave;
	}

	@Deprecated
	public void setUsePasswordOnPdfSave(boolean usePasswordOnPdfSave) {
		this.usePasswordOnPdfSave = usePasswordOnPdfSave;
	}

	@Deprecated
	public boolean isDataXmlCompressionSave() {
		return dataXmlCompressionSave;
	}

	/**
	 * @deprecated
	 * @see RunOption#setCompressionSave(boolean)
	 */
	@Deprecated
	public void setDataXmlCompressionSave(boolean compressionSave) {
		// Both fields are written, so isCompressionSave reflects this call. The reverse does not
		// hold: setCompressionSave leaves dataXmlCompressionSave unchanged.
		this.dataXmlCompressionSave = compressionSave;
		this.compressionSave = compressionSave;
	}

	@Deprecated
	public boolean isTopToolbarVisible() {
		return topToolbarVisible;
	}

	/**
	 * 최상단 툴바를 노출할지 여부를 설정할 수 있습니다.
	 * 
	 * @param topToolbarVisible 최상단 툴바 노출 여부
	 */
	@Deprecated
	public void setTopToolbarVisible(boolean topToolbarVisible) {
		this.topToolbarVisible = topToolbarVisible;
	}

	@Deprecated
	public boolean isBottomToolbarVisible() {
		return bottomToolbarVisible;
	}

	/**
	 * 최하단 툴바를 노출할지 여부를 설정할 수 있습니다.
	 * 
	 * @param bottomToolbarVisible 최하단 툴바 노출 여부
	 */
	@Deprecated
	public void setBottomToolbarVisible(boolean bottomToolbarVisible) {
		this.bottomToolbarVisible = bottomToolbarVisible;
	}

	@Deprecated
	public boolean isBottomToolbarButtonsVisibleOnPenDrawMode() {
		return bottomToolbarButtonsVisibleOnPenDrawMode;
	}

	/**
	 * 펜그리기 모드시 최하단 버튼 노출 여부를 설정할 수 있습니다.
	 *
	 * @param bottomToolbarButtonsVisibleOnPenDrawMode 최하단 버튼 노출 여부
	 */
	@Deprecated
	public void setBottomToolbarButtonsVisibleOnPenDrawMode(boolean bottomToolbarButtonsVisibleOnPenDrawMode) {
		this.bottomToolbarButtonsVisibleOnPenDrawMode = bottomToolbarButtonsVisibleOnPenDrawMode;
	}

	@Deprecated
	public boolean isUseCameraAttachPage() {
		return useCameraAttachPage;
	}

	/**
	 * 카메라 첨부 모드 사용 여부를 설정할 수 있습니다.
	 * 
	 * @param useCameraAttachPage 카메라첨부모드 사용 여부
	 */
	@Deprecated
	public void setUseCameraAttachPage(boolean useCameraAttachPage) {
		this.useCameraAttachPage = useCameraAttachPage;
	}

	/**
	 * Reads options in a fixed order; the first missing or unconvertible mandatory key throws and
	 * stops the rest.
	 */
	private void initializeRunOption(String jsonString) throws JSONException {
		// Throws JSONException when the text is not a JSON object.
		JSONObject obj = new JSONObject(jsonString);
		// From here through setDisplaySaveConfirmDialogBeforeRequiredCheck each key is read with a
		// plain getter, which throws JSONException when the key is absent or its value cannot be
		// converted. getBoolean also accepts the strings "true" and "false" in any case.
		topToolbarSaveButtonVisible = obj.getBoolean("setTopToolbarSaveButtonVisible");
		topToolbarTempSaveButtonVisible = obj.getBoolean("setTopToolbarTempSaveButtonVisible");
		topToolbarDrawingToggleButtonVisible = obj.getBoolean("setTopToolbarDrawingToggleButtonVisible");
		topToolbarRecordButtonVisible = obj.getBoolean("setTopToolbarRecordButtonVisible");
		topToolbarSaveButtonText = obj.getString("setTopToolbarSaveButtonText");
		topToolbarTempSaveButtonText = obj.getString("setTopToolbarTempSaveButtonText");
		topToolbarExitButtonText = obj.getString("setTopToolbarExitButtonText");
		nextDocumentOpenDialogButtonsVisible = obj.getString("setNextDocumentOpenDialogButtonsVisible");
		requiredErrorPopupTitle = obj.getString("setRequiredErrorPopupTitle");
		topToolbarButton = obj.getString("setTopToolbarButton");
		topToolbarVisible = obj.getBoolean("setTopToolbarVisible");
		bottomToolbarVisible = obj.getBoolean("setBottomToolbarVisible");
		toolbarDoubleTapHide = obj.getBoolean("setToolbarDoubleTapHide");
		bottomToolbarButtonsVisibleOnPenDrawMode = obj.getBoolean("setBottomToolbarButtonsVisibleOnPenDrawMode");
		// The stored string must equal a constant name exactly; otherwise valueOf throws
		// IllegalArgumentException, which is not a JSONException.
		screenOrientation = ScreenOrientation.valueOf(obj.getString("setScreenOrientation"));
		showNumberPopupOnPageMove = obj.getBoolean("setShowNumberPopupOnPageMove");
		firstPageLoad = obj.getBoolean("setFirstPageLoad");
		pageTouchEnable = obj.getBoolean("setPageTouchEnable");
		// getDouble accepts any JSON number or numeric string, and the cast narrows it to float
		// precision.
		defaultZoomRate = (float) obj.getDouble("setDefaultZoomRate");
		initializeScrollOnPageMove = obj.getBoolean("setInitializeScrollOnPageMove");
		initializeScaleOnPageMove = obj.getBoolean("setInitializeScaleOnPageMove");
		parameterDefaultValueClear = obj.getBoolean("setParameterDefaultValueClear");
		logLevel = LogLevel.valueOf(obj.getString("setLogLevel"));
		fosLogging = obj.getBoolean("setFosLogging");
		useCaching = obj.getBoolean("setUseCaching");
		useSaveConfirmDialog = obj.getBoolean("setUseSaveConfirmDialog");
		useTempSaveConfirmDialog = obj.getBoolean("setUseTempSaveConfirmDialog");
		useTempSave2ConfirmDialog = obj.getBoolean("setUseTempSave2ConfirmDialog");
		useExitConfirmDialog = obj.getBoolean("setUseExitConfirmDialog");
		returnDataXmlOnSave = obj.getBoolean("setReturnDataXmlOnSave");
		returnImageOnSave = obj.getBoolean("setReturnImageOnSave");
		returnPdfOnSave = obj.getBoolean("setReturnPdfOnSave");
		returnDataXmlOnTempSave = obj.getBoolean("setReturnDataXmlOnTempSave");
		returnDataXmlOnTempSave2 = obj.getBoolean("setReturnDataXmlOnTempSave2");
		returnImageOnTempSave = obj.getBoolean("setReturnImageOnTempSave");
		returnImageOnTempSave2 = obj.getBoolean("setReturnImageOnTempSave2");
		includesDrawingOnDataXml = obj.getBoolean("setIncludesDrawingOnDataXml");
		pdfLibraryName = obj.getString("setPdfLibraryName");
		imageSaveOption = obj.getString("setImageSaveOption");
		dataXmlSaveAsFileOnSave = obj.getBoolean("setDataXmlSaveAsFileOnSave");
		dataXmlSaveAsFileOnTempSave = obj.getBoolean("setDataXmlSaveAsFileOnTempSave");
		dataXmlSaveAsFileOnTempSave2 = obj.getBoolean("setDataXmlSaveAsFileOnTempSave2");
		includesDrawingOnTempDocument = obj.getBoolean("setIncludesDrawingOnTempDocument");
		parameterAsFileNameOnSave = obj.getString("setParameterAsFileNameOnSave");
		drawingPen = obj.getString("setDrawingPen");
		preventScreenCapture = obj.getBoolean("setPreventScreenCapture");
		// getInt truncates a fractional number toward zero, so 5000.9 would become 5000.
		urlConnectTimeoutInMilisecond = obj.getInt("setUrlConnectTimeoutInMilisecond");
		usePasswordOnPdfSave = obj.getBoolean("setUsePasswordOnPdfSave");
		passwordOnPdfSave = obj.getString("setPasswordOnPdfSave");
		includesChangedFormOnDataXml = obj.getBoolean("setIncludesChangedFormOnDataXml");
		saveRecordFileIntoMultipleParts = obj.getBoolean("setSaveRecordFileIntoMultipleParts");
		secureTempSave = obj.getBoolean("setSecureTempSave");
		secureSave = obj.getBoolean("setSecureSave");
		openOnlyDeviceGeneratesAnSecureTempFile = obj.getBoolean("setOpenOnlyDeviceGeneratesAnSecureTempFile");
		secure16ByteKey = obj.getString("setSecure16ByteKey");
		checkTempSaveFileWhenDocumentLoad = obj.getBoolean("setCheckTempSaveFileWhenDocumentLoad");
		returnTempDocumentOnSave = obj.getBoolean("setReturnTempDocumentOnSave");
		moveNextFormConfirmButton = obj.getString("setMoveNextFormConfirmButton");
		deleteLocalTempFileOnSave = obj.getBoolean("setDeleteLocalTempFileOnSave");
		dialogMessage = obj.getString("setDialogMessage");
		includesDataFieldDescriptionOnDataXml = obj.getBoolean("setIncludesDataFieldDescriptionOnDataXml");
		preventFingerTouchEvent = obj.getString("setPreventFingerTouchEvent");
		externalControlDefinedPath = obj.getString("setExternalControlDefinedPath");
		// The this. prefix changes nothing here; the key follows the same setter-name pattern as
		// the others.
		this.collaborativeCompanyInformation = obj.getString("setCollaborativeCompanyInformation");
		requiredCheckOnTempSave2 = obj.getBoolean("setRequiredCheckOnTempSave2");
		requiredCheckOnTempSave = obj.getBoolean("setRequiredCheckOnTempSave");
		returnTempDocumentOnTempSave2 = obj.getBoolean("setReturnTempDocumentOnTempSave2");
		returnTempDocumentOnTempSave = obj.getBoolean("setReturnTempDocumentOnTempSave");
		tempFileSaveOnPrivateFolder = obj.getBoolean("setTempFileSaveOnPrivateFolder");
		useNextDocumentOpenDialogAfterSave = obj.getBoolean("setUseNextDocumentOpenDialogAfterSave");
		// Read independently of setCompressionSave further down, so a true value here does not set
		// compressionSave the way setDataXmlCompressionSave does.
		dataXmlCompressionSave = obj.getBoolean("setDataXmlCompressionSave");
		useReLoadDialogOnDocumentLoadFail = obj.getBoolean("setUseReLoadDialogOnDocumentLoadFail");

		autoTempSave = obj.getBoolean("setAutoTempSave");
		// Seconds, read as an int like the millisecond timeouts but on a different scale.
		autoTempSaveTimeInSecond = obj.getInt("setAutoTempSaveTimeInSecond");
		
		callSaveEventOnNextPageMoveAtLastPage = obj.getBoolean("setCallSaveEventOnNextPageMoveAtLastPage");
		enableRequiredErrorPopupContentsLineFeed = obj.getBoolean("setEnableRequiredErrorPopupContentsLineFeed");
		useCameraAttachPage = obj.getBoolean("setUseCameraAttachPage");

		securityKeyboardOption = obj.getString("setSecurityKeyboardOption");
		iconModeToSignatureButton = obj.getBoolean("setIconModeToSignatureButton");
		iconModeToInputOrderButton = obj.getBoolean("setIconModeToInputOrderButton");

		deletePrivateTempFilesForDaysFromToday = obj.getInt("setDeletePrivateTempFilesForDaysFromToday");

		uiStyle = obj.getString("setUiStyle");

		// This is the last mandatory key; every read after it is guarded.
		displaySaveConfirmDialogBeforeRequiredCheck = obj.getBoolean("setDisplaySaveConfirmDialogBeforeRequiredCheck");

		// From here on each key is optional: isNull is true both for an absent key and for an
		// explicit JSON null, and either way the field keeps its declared default, so JSON lacking
		// these newer options still parses.
		if (!obj.isNull("setAlwaysDisplayRequiredInput")) {
			alwaysDisplayRequiredInput = obj.getBoolean("setAlwaysDisplayRequiredInput");
		}

		if (!obj.isNull("setAttachPagePosition")) {
			// A present but unknown or empty name still throws from valueOf; only absence or null
			// is tolerated.
			attachPagePosition = Position.valueOf(obj.getString("setAttachPagePosition"));
		}

		if (!obj.isNull("setBackgroundVisibleAtAttachPage")) {
			backgroundVisibleAtAttachPage = obj.getBoolean("setBackgroundVisibleAtAttachPage");
		}

		if (!obj.isNull("setPageTemplatePosition")) {
			pageTemplatePosition = Position.valueOf(obj.getString("setPageTemplatePosition"));
		}

		if (!obj.isNull("setPreventSaveAtInitializationError")) {
			// Stored as raw text without checking the names; they are validated only when
			// getPreventSaveAtInitializationError splits and converts them.
			preventSaveAtInitializationError = obj.getString("setPreventSaveAtInitializationError");
		}

		if (!obj.isNull("setDeleteLocalTempFileOnNewFileOpen")) {
			deleteLocalTempFileOnNewFileOpen = obj.getBoolean("setDeleteLocalTempFileOnNewFileOpen");
		}

		if (!obj.isNull("setFirstVisiblePageOnDocumentLoad")) {
			// Any string is accepted, since this option is not an enum.
			firstVisiblePageOnDocumentLoad = obj.getString("setFirstVisiblePageOnDocumentLoad");
		}

		if (!obj.isNull("setScrollPositionOnDocumentLoad")) {
			// Same exact-name rule as the other enum options; a wrong case throws
			// IllegalArgumentException.
			scrollPositionOnDocumentLoad = VerticalAlign.valueOf(obj.getString("setScrollPositionOnDocumentLoad"));
		}

		if (!obj.isNull("setSecureKey")) {
			secureKey = obj.getString("setSecureKey");
		}

		if (!obj.isNull("setPenDrawingLoadOnDocumentLoad")) {
			penDrawingLoadOnDocumentLoad = obj.getBoolean("setPenDrawingLoadOnDocumentLoad");
		}

		if (!obj.isNull("setPreventPenDrawingOnSection")) {
			// Raw text, checked only later by getPreventPenDrawingOnSection.
			preventPenDrawingOnSection = obj.getString("setPreventPenDrawingOnSection");
		}

		if (!obj.isNull("setUseInputControlsInRepeatSection")) {
			useInputControlsInRepeatSection = obj.getBoolean("setUseInputControlsInRepeatSection");
		}

		if (!obj.isNull("setUseInputControlOrderInFirstActivationRepeatSection")) {
			useInputControlOrderInFirstActivationRepeatSection = obj
					.getBoolean("setUseInputControlOrderInFirstActivationRepeatSection");
		}

		if (!obj.isNull("setCompressionSave")) {
			// Separate from the mandatory setDataXmlCompressionSave key read earlier; each key
			// sets only its own field.
			compressionSave = obj.getBoolean("setCompressionSave");
		}

		if (!obj.isNull("setCompressionTempSave")) {
			compressionTempSave = obj.getBoolean("setCompressionTempSave");
		}

		if (!obj.isNull("setCompressionTempSave2")) {
			compressionTempSave2 = obj.getBoolean("setCompressionTempSave2");
		}

		if (!obj.isNull("setSameCheckAsSaveWhenTempSave")) {
			// Both temp-save checks convert their text with valueOf, so an unknown name aborts
			// parsing.
			sameCheckAsSaveWhenTempSave = TempSaveCheck.valueOf(obj.getString("setSameCheckAsSaveWhenTempSave"));
		}

		if (!obj.isNull("setSameCheckAsSaveWhenTempSave2")) {
			sameCheckAsSaveWhenTempSave2 = TempSaveCheck.valueOf(obj.getString("setSameCheckAsSaveWhenTempSave2"));
		}

		if (!obj.isNull("setForceSaveToPerformBeforeMovingToTheNextDocument")) {
			forceSaveToPerformBeforeMovingToTheNextDocument = obj
					.getBoolean("setForceSaveToPerformBeforeMovingToTheNextDocument");
		}

		if (!obj.isNull("setRunAsRepositoryV2")) {
			runAsRepositoryV2 = obj.getBoolean("setRunAsRepositoryV2");
		}

		if (!obj.isNull("setTextInputAreaLimit")) {
			// The limit and its notification are parsed as separate enums; one can be present
			// without the other.
			textInputAreaLimit = TextInputAreaLimit.valueOf(obj.getString("setTextInputAreaLimit"));
		}

		if (!obj.isNull("setTextInputAreaLimitContainControlsSetting")) {
			textInputAreaLimitContainControlsSetting = obj.getBoolean("setTextInputAreaLimitContainControlsSetting");
		}

		if (!obj.isNull("setTextInputAreaLimitNotification")) {
			textInputAreaLimitNotification = Notification.valueOf(obj.getString("setTextInputAreaLimitNotification"));
		}

		if (!obj.isNull("setIgnorePublish")) {
			ignorePublish = obj.getBoolean("setIgnorePublish");
		}

		if (!obj.isNull("setSystemNavigationBarVisible")) {
			systemNavigationBarVisible = obj.getBoolean("setSystemNavigationBarVisible");
		}

		if (!obj.isNull("setInactivityTimeoutExit")) {
			inactivityTimeoutExit = obj.getBoolean("setInactivityTimeoutExit");
		}

		if (!obj.isNull("setInactivityTimeoutInMilisecond")) {
			// Same getInt truncation as the other integer options; the 30-minute default stays
			// when the key is missing.
			inactivityTimeoutInMilisecond = obj.getInt("setInactivityTimeoutInMilisecond");
		}

	}

	/**
	 * Builds a fresh JSONObject on each call, so the text reflects the fields at call time.
	 */
	public String getJson() throws JSONException {

		JSONObject obj = new JSONObject();

		// Keys mirror those read by initializeRunOption, so this output can be fed back to
		// RunOption(String) and restore the option fields.
		obj.put("setTopToolbarSaveButtonVisible", topToolbarSaveButtonVisible);
		obj.put("setTopToolbarTempSaveButtonVisible", topToolbarTempSaveButtonVisible);
		obj.put("setTopToolbarDrawingToggleButtonVisible", topToolbarDrawingToggleButtonVisible);
		obj.put("setTopToolbarRecordButtonVisible", topToolbarRecordButtonVisible);
		obj.put("setTopToolbarSaveButtonText", topToolbarSaveButtonText);
		obj.put("setTopToolbarTempSaveButtonText", topToolbarTempSaveButtonText);
		obj.put("setTopToolbarExitButtonText", topToolbarExitButtonText);
		obj.put("setNextDocumentOpenDialogButtonsVisible", nextDocumentOpenDialogButtonsVisible);
		obj.put("setRequiredErrorPopupTitle", requiredErrorPopupTitle);
		obj.put("setTopToolbarButton", topToolbarButton);
		obj.put("setTopToolbarVisible", topToolbarVisible);
		obj.put("setBottomToolbarVisible", bottomToolbarVisible);
		obj.put("setToolbarDoubleTapHide", toolbarDoubleTapHide);
		obj.put("setBottomToolbarButtonsVisibleOnPenDrawMode", bottomToolbarButtonsVisibleOnPenDrawMode);
		// The enum is put as an object; the text written for it is what initializeRunOption later
		// passes to ScreenOrientation.valueOf, so it has to stay the constant's name for the round
		// trip to work.
		obj.put("setScreenOrientation", screenOrientation);
		obj.put("setShowNumberPopupOnPageMove", showNumberPopupOnPageMove);
		obj.put("setFirstPageLoad", firstPageLoad);
		obj.put("setPageTouchEnable", pageTouchEnable);
		// The float is widened to double; NaN or infinity makes put throw JSONException.
		obj.put("setDefaultZoomRate", defaultZoomRate);
		obj.put("setInitializeScrollOnPageMove", initializeScrollOnPageMove);
		obj.put("setInitializeScaleOnPageMove", initializeScaleOnPageMove);
		obj.put("setParameterDefaultValueClear", parameterDefaultValueClear);
		obj.put("setLogLevel", logLevel);
		obj.put("setFosLogging", fosLogging);
		obj.put("setUseCaching", useCaching);
		obj.put("setUseSaveConfirmDialog", useSaveConfirmDialog);
		obj.put("setUseTempSaveConfirmDialog", useTempSaveConfirmDialog);
		obj.put("setUseTempSave2ConfirmDialog", useTempSave2ConfirmDialog);
		obj.put("setUseExitConfirmDialog", useExitConfirmDialog);
		obj.put("setReturnDataXmlOnSave", returnDataXmlOnSave);
		obj.put("setReturnImageOnSave", returnImageOnSave);
		obj.put("setReturnPdfOnSave", returnPdfOnSave);
		obj.put("setReturnDataXmlOnTempSave", returnDataXmlOnTempSave);
		obj.put("setReturnDataXmlOnTempSave2", returnDataXmlOnTempSave2);
		obj.put("setReturnImageOnTempSave", returnImageOnTempSave);
		obj.put("setReturnImageOnTempSave2", returnImageOnTempSave2);
		obj.put("setIncludesDrawingOnDataXml", includesDrawingOnDataXml);
		obj.put("setPdfLibraryName", pdfLibraryName);
		obj.put("setImageSaveOption", imageSaveOption);
		obj.put("setDataXmlSaveAsFileOnSave", dataXmlSaveAsFileOnSave);
		obj.put("setDataXmlSaveAsFileOnTempSave", dataXmlSaveAsFileOnTempSave);
		obj.put("setDataXmlSaveAsFileOnTempSave2", dataXmlSaveAsFileOnTempSave2);
		obj.put("setIncludesDrawingOnTempDocument", includesDrawingOnTempDocument);
		obj.put("setParameterAsFileNameOnSave", parameterAsFileNameOnSave);
		obj.put("setDrawingPen", drawingPen);
		obj.put("setPreventScreenCapture", preventScreenCapture);
		obj.put("setUrlConnectTimeoutInMilisecond", urlConnectTimeoutInMilisecond);
		obj.put("setUsePasswordOnPdfSave", usePasswordOnPdfSave);
		obj.put("setPasswordOnPdfSave", passwordOnPdfSave);
		obj.put("setIncludesChangedFormOnDataXml", includesChangedFormOnDataXml);
		obj.put("setSaveRecordFileIntoMultipleParts", saveRecordFileIntoMultipleParts);
		obj.put("setSecureTempSave", secureTempSave);
		obj.put("setSecureSave", secureSave);
		obj.put("setOpenOnlyDeviceGeneratesAnSecureTempFile", openOnlyDeviceGeneratesAnSecureTempFile);
		obj.put("setSecure16ByteKey", secure16ByteKey);
		obj.put("setCheckTempSaveFileWhenDocumentLoad", checkTempSaveFileWhenDocumentLoad);
		obj.put("setReturnTempDocumentOnSave", returnTempDocumentOnSave);
		obj.put("setMoveNextFormConfirmButton", moveNextFormConfirmButton);
		obj.put("setDeleteLocalTempFileOnSave", deleteLocalTempFileOnSave);
		obj.put("setDialogMessage", dialogMessage);
		obj.put("setIncludesDataFieldDescriptionOnDataXml", includesDataFieldDescriptionOnDataXml);
		// Written as a quoted string, not a nested object, matching how initializeRunOption reads
		// it back with getString.
		obj.put("setPreventFingerTouchEvent", preventFingerTouchEvent);
		obj.put("setExternalControlDefinedPath", externalControlDefinedPath);
		obj.put("setCollaborativeCompanyInformation", this.collaborativeCompanyInformation);
		obj.put("setRequiredCheckOnTempSave2", requiredCheckOnTempSave2);
		obj.put("setRequiredCheckOnTempSave", requiredCheckOnTempSave);
		obj.put("setReturnTempDocumentOnTempSave2", returnTempDocumentOnTempSave2);
		obj.put("setReturnTempDocumentOnTempSave", returnTempDocumentOnTempSave);
		obj.put("setTempFileSaveOnPrivateFolder", tempFileSaveOnPrivateFolder);
		obj.put("setUseNextDocumentOpenDialogAfterSave", useNextDocumentOpenDialogAfterSave);
		// Written alongside setCompressionSave below; on reading, each key restores only its own
		// field.
		obj.put("setDataXmlCompressionSave", dataXmlCompressionSave);
		obj.put("setUseReLoadDialogOnDocumentLoadFail", useReLoadDialogOnDocumentLoadFail);
		obj.put("setAutoTempSave", autoTempSave);
		obj.put("setAutoTempSaveTimeInSecond", autoTempSaveTimeInSecond);

		obj.put("setCallSaveEventOnNextPageMoveAtLastPage", callSaveEventOnNextPageMoveAtLastPage);
		obj.put("setEnableRequiredErrorPopupContentsLineFeed", enableRequiredErrorPopupContentsLineFeed);
		obj.put("setUseCameraAttachPage", useCameraAttachPage);

		obj.put("setSecurityKeyboardOption", securityKeyboardOption);
		obj.put("setIconModeToSignatureButton", iconModeToSignatureButton);
		obj.put("setIconModeToInputOrderButton", iconModeToInputOrderButton);

		obj.put("setDeletePrivateTempFilesForDaysFromToday", deletePrivateTempFilesForDaysFromToday);

		obj.put("setUiStyle", uiStyle);

		obj.put("setDisplaySaveConfirmDialogBeforeRequiredCheck", displaySaveConfirmDialogBeforeRequiredCheck);

		obj.put("setAlwaysDisplayRequiredInput", alwaysDisplayRequiredInput);

		obj.put("setAttachPagePosition", attachPagePosition);
		obj.put("setBackgroundVisibleAtAttachPage", backgroundVisibleAtAttachPage);
		obj.put("setPageTemplatePosition", pageTemplatePosition);

		// A null value removes the key instead of writing JSON null, which initializeRunOption
		// treats the same as absence.
		obj.put("setPreventSaveAtInitializationError", preventSaveAtInitializationError);

		obj.put("setDeleteLocalTempFileOnNewFileOpen", deleteLocalTempFileOnNewFileOpen);
		obj.put("setFirstVisiblePageOnDocumentLoad", firstVisiblePageOnDocumentLoad);
		obj.put("setScrollPositionOnDocumentLoad", scrollPositionOnDocumentLoad);
		obj.put("setSecureKey", secureKey);
		obj.put("setPenDrawingLoadOnDocumentLoad", penDrawingLoadOnDocumentLoad);
		// An empty string is written as "", which the getter turns into an empty list after a
		// round trip.
		obj.put("setPreventPenDrawingOnSection", preventPenDrawingOnSection);
		obj.put("setUseInputControlsInRepeatSection", useInputControlsInRepeatSection);
		obj.put("setCompressionSave", compressionSave);
		obj.put("setCompressionTempSave", compressionTempSave);
		obj.put("setCompressionTempSave2", compressionTempSave2);
		obj.put("setUseInputControlOrderInFirstActivationRepeatSection",
				useInputControlOrderInFirstActivationRepeatSection);
		// Both temp-save check enums are put as objects, like the other enum options.
		obj.put("setSameCheckAsSaveWhenTempSave", sameCheckAsSaveWhenTempSave);
		obj.put("setSameCheckAsSaveWhenTempSave2", sameCheckAsSaveWhenTempSave2);

		obj.put("setForceSaveToPerformBeforeMovingToTheNextDocument",
				forceSaveToPerformBeforeMovingToTheNextDocument);

		obj.put("setRunAsRepositoryV2", runAsRepositoryV2);

		obj.put("setTextInputAreaLimit", textInputAreaLimit);
		obj.put("setTextInputAreaLimitContainControlsSetting", textInputAreaLimitContainControlsSetting);
		obj.put("setTextInputAreaLimitNotification", textInputAreaLimitNotification);
		
		obj.put("setIgnorePublish", ignorePublish);
		
		obj.put("setSystemNavigationBarVisible", systemNavigationBarVisible);
		obj.put("setInactivityTimeoutExit", inactivityTimeoutExit);
		obj.put("setInactivityTimeoutInMilisecond", inactivityTimeoutInMilisecond);
		
		// 추가로 등록된 값은 기본 옵션 위에 덮어쓴다
		for (String key : jsonMap.keySet()) {
			// put replaces an existing key, so an appended value wins over the option written
			// above; a null value removes the key from the output instead. The map's iteration
			// order is unspecified, but its keys are unique, so the result does not depend on it.
			obj.put(key, jsonMap.get(key));
		}

		// toString gives compact JSON text; initializeRunOption looks values up by key, so the
		// order of keys in the text does not matter.
		return obj.toString();
	}
}
