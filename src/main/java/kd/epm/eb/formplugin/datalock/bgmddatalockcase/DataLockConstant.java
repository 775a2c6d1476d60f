/*
 * Holds the string keys used by the data-lock case form for its buttons, toolbar items, filter
 * fields and entry grid, plus one int constant. Code reads these shared values instead of
 * repeating the literals.
 */
package kd.epm.eb.formplugin.datalock.bgmddatalockcase;

public interface DataLockConstant {
    String BTN_RESET = "btnreset";
    String BTN_QUERY = "btnquery";
    String BTN_SAVECASE = "btnsavecase";
    String BTN_NEWCASE = "btnnewcase";
    String BAR_SAVE = "barsave";
    String BAR_SETDEFAULT = "barsetdefault";
    String BAR_DELETE = "bardelete";
    String BAR_RESET = "barreset";
    String BAR_EXIT = "barexit";

    String MODEL = "model";
    String BIZMODEL = "bizmodel";
    String ENTITYVIEW = "entityview";
    String PERIOD = "period";
    String VERSION = "version";
    String DATATYPE = "datatype";
    String AUDITTRAIL = "audittrail";
    String CASENAME = "casename";

    String CHANGE_MODEL = "changeModel";
    String KEY_MYFIELDCONTAINER = "myfieldcontainer";
    String KEY_AUTOBUTTON = "autobutton_";
    /**
     * CASE_NAME and CASENAME both resolve to "casename", so changing only one of them would make
     * code using the two names disagree.
     */
    String CASE_NAME = "casename";
    /**
     * This matches the literal that LazyTreeHandler.getEntryKey returns, but that method does not
     * reference this constant, so the two must be changed together.
     */
    String ENTRYENTITY = "entryentity";
    String NUMBER = "number";
    String NAME = "name";
    int PREBUTTONSIZE = 60;


}
