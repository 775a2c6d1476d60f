/*
 * Tests import and template download of dimension member permissions in the eb_dimmembpermimport
 * dialog, in both the member-data and manage form types. A test seeds model 10, fills a copy of a
 * shipped template from the dimperm resources with the model, the dimension(s) and data rows,
 * uploads it and clicks OK. Outcomes are read from t_eb_dimmembperm, from the dialog's tips, logs
 * and return data, and from the error file it offers for download. errors condenses that file into
 * user/member:reason; entries. Later tests switch the current user, seed existing permission rows
 * and add a second model with business models.
 */
package kd.epm.eb.formplugin.perm;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.common.permission.pojo.UserInfo;
import kd.epm.eb.formplugin.PluginTestCase;

public class DimMembPermImportPluginTest extends PluginTestCase {
    /**
     * Ends with a space so the form type can be appended.
     */
    private static final String OPEN = "open eb_dimmembpermimport kd.epm.eb.formplugin.perm.DimMembPermImportPlugin model=10 ";
    private static final String MEMBER = OPEN + "formType=member";
    private static final String MANAGE = OPEN + "formType=manage";

    /** Model 10: Entity E0 > E1 > E11, E0 > E2 and Process P0 > P1 under permission control, alone and combined; user u3 and group g1. */
    private void seed() {
        seedModels();
        // Short numbers E and P become the markers inside fdimnums values such as !E! and !E!P!;
        // the account dimension later uses A the same way.
        run("sql update t_eb_dimension set fshortnumber = case fid when 102 then 'E' when 103 then 'P' else 'X' end",
            "sql insert into t_bos_user (fid, fnumber, fname) values (3, 'u3', '王五')",
            "sql insert into t_bos_usergroup values (61, 'g1', '预算组')",
            "sql insert into t_eb_structofent (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, fdseq) values (600, 10, 102, 'Entity', '组织', 0, 0),"
                + " (601, 10, 102, 'E0', '集团', 600, 1), (602, 10, 102, 'E1', '华南', 601, 2), (603, 10, 102, 'E11', '广州', 602, 3), (604, 10, 102, 'E2', '华北', 601, 4)",
            "sql insert into t_eb_structofprocess (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, fdseq) values (700, 10, 103, 'P0', '过程', 0, 0),"
                + " (701, 10, 103, 'P1', '录入', 700, 1)",
            "sql insert into t_eb_permctrldim values (1, 10, 0, 'Entity'), (2, 10, 0, 'Process'), (3, 10, 0, 'Process#Entity')");
    }

    /** A file made from the shipped template: model M1, the dimension(s) (member import) and these rows from row 5. */
    private static String excel(String template, String dims, String[]... rows) throws IOException {
        // Uses model number M1 and no business model.
        return excel("M1", null, template, dims, rows);
    }

    /**
     * Row 0 column 1 takes the model number, row 1 the business model (only when one is given),
     * and row 2 the dimension(s). A combination such as Process#Entity also has its dimension
     * columns rebuilt by DimPermImportUtil before the data rows are written.
     */
    private static String excel(String model, String bizModel, String template, String dims, String[]... rows) throws IOException {
        XSSFWorkbook book = new XSSFWorkbook(DimMembPermImportPluginTest.class.getClassLoader().getResourceAsStream("dimperm/" + template));
        XSSFSheet sheet = book.getSheetAt(0);
        sheet.getRow(0).getCell(1).setCellValue(model);
        if (bizModel != null) {
            sheet.getRow(1).getCell(1).setCellValue(bizModel);
        }
        if (dims != null) {
            sheet.getRow(2).getCell(1).setCellValue(dims);
            if (dims.contains("#")) {
                DimPermImportUtil.getInstance().buildDimensionColumn(dims, sheet);
            }
        }
        // Data rows start at sheet row 5, and each string is written to the cell of its index.
        for (int r = 0; r < rows.length; r++) {
            XSSFRow row = sheet.createRow(5 + r);
            for (int c = 0; c < rows[r].length; c++) {
                row.createCell(c).setCellValue(rows[r][c]);
            }
        }
        // The workbook goes to a temp file that is deleted at JVM exit; its path is what the
        // upload command takes.
        File file = File.createTempFile("dimperm", ".xlsx");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            book.write(out);
        }
        return file.getPath();
    }

    private static String member(String user, String memb, String... perms) throws IOException {
        return excel("memberdata_template.xlsx", "Entity", row(user, memb, perms));
    }

    private static String[] row(String user, String memb, String... perms) {
        // Builds a single-dimension row: column 0 holds the user type (user group for codes
        // starting with g), 1 the user code, 3 the dimension Entity, 5 the member, and the flags
        // start at column 7. For member data the flags follow header order: include children,
        // read, write, give. For example, row("u2", "E1", "", "Y") has nine cells, with read Y in
        // column 8.
        String[] cells = new String[7 + perms.length];
        cells[0] = user.startsWith("g") ? "用户组" : "用户";
        cells[1] = user;
        cells[3] = "Entity";
        cells[5] = memb;
        System.arraycopy(perms, 0, cells, 7, perms.length);
        return cells;
    }

    private static XSSFSheet downloaded(List<String> out) throws IOException {
        // Takes the last download line of the output; substring(10) drops the ten-character prefix
        // "download: ", leaving the temp-file cache key.
        String url = out.stream().filter(l -> l.startsWith("download: ")).reduce((a, b) -> b).get().substring(10);
        return new XSSFWorkbook(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url)).getSheetAt(0);
    }

    /** Each error row of the downloaded error file: user, member and the reasons in the error column. */
    private static String errors(List<String> out, int column) throws IOException {
        XSSFSheet sheet = downloaded(out);
        StringBuilder text = new StringBuilder();
        // Reads rows from 5 on that have a cell in the error column, with column 1 giving the user
        // and column 5 the member. Rows with no error cell are skipped, so one string such as
        // u2/E2:reason; compares all errors in row order.
        for (int r = 5; r <= sheet.getLastRowNum(); r++) {
            XSSFRow row = sheet.getRow(r);
            if (row.getCell(column) != null) {
                text.append(row.getCell(1).getStringCellValue()).append('/').append(row.getCell(5).getStringCellValue()).append(':')
                    .append(row.getCell(column).getStringCellValue()).append(';');
            }
        }
        return text.toString();
    }

    /**
     * Runs the open, upload and OK commands as one batch and the follow-up commands as a second
     * batch, returning both outputs joined.
     */
    private List<String> importFile(String open, String file, String... then) {
        List<String> out = new java.util.ArrayList<>(run(open, "upload attachmentpanelap " + file, "click btnok"));
        out.addAll(run(then));
        return out;
    }

    @Test
    public void importsMemberDataPermissions() throws IOException {
        seed();
        // u2 gets four flags on E1. Group g1 gets a lowercase y read flag on E2, which is accepted
        // and stored under the group's id 61.
        String file = excel("memberdata_template.xlsx", "Entity", row("u2", "E1", "Y", "Y", "Y", "N"), row("g1", "E2", "", "y"));
        List<String> out = importFile(MEMBER, file,
            "sql select fuserid, fmemberid, fpermval, fdimnums, fpermgroup, fseq from t_eb_dimmembperm order by fuserid");
        assertShown(out, "return data: 导入成功。");
        assertShown(out, "close: eb_dimmembpermimport");
        assertShown(out, "log: 引入 引入体系“M1”的成员数据权限记录");
        assertShown(out, "{fuserid=2, fmemberid=602, fpermval=19, fdimnums=!E!, fpermgroup=DATA, fseq=0}");
        assertShown(out, "{fuserid=61, fmemberid=604, fpermval=1, fdimnums=!E!, fpermgroup=DATA, fseq=0}");
        // a second import changes the stored row: write off, give on
        out = importFile(MEMBER, member("u2", "E1", "", "", "N", "Y"), "sql select fpermval, fseq from t_eb_dimmembperm where fuserid = 2");
        assertShown(out, "{fpermval=21, fseq=0}");
    }

    @Test
    public void importsManagePermissionsOnlyGranting() throws IOException {
        seed();
        // The manage template has one flag, in column 7, and its error column at 8. Manage import
        // only grants, so N is refused for E2 while E1 is stored with business model 0.
        String file = excel("dimensionmanage_template.xlsx", null, row("u2", "E1", "Y"), row("u2", "E2", "N"));
        List<String> out = importFile(MANAGE, file, "sql select fmemberid, fpermval, fdimnums, fpermgroup, fbizmodelid from t_eb_dimmembperm");
        assertShown(out, "tip: 部分插入成功,已下载对应错误文件");
        assertEquals("u2/E2:维度成员E2的管理权限设置有误，已跳过对应权限项;", errors(out, 8));
        assertShown(out, "log: 引入 引入体系“M1”的成员管理权限记录");
        assertShown(out, "{fmemberid=602, fpermval=8, fdimnums=!E!, fpermgroup=MANAGER, fbizmodelid=0}");
    }

    @Test
    public void managePermissionImportsBesideAStoredPropertyValueOne() throws IOException {
        seed();
        run("sql insert into t_eb_customproperty values (81, 10, 102, 'Region', '区域')", "sql insert into t_eb_custompropertyvalue values (82, 10, 81, 'South', '南方')",
            "sql insert into t_eb_dimmembperm (fid, fmodelid, fdimensionid, fuserid, fmemberid, fpermval, fmainid, fdimnums, fpermgroup, fismember, fmodifytime) values"
                + " (900, 10, 102, 2, 82, 8, 90, '!E!', 'MANAGER', false, current_timestamp)");
        // u2 already holds a MANAGER row on property value 82 with fismember false, and the member
        // row for E1 must still import.
        assertShown(importFile(MANAGE, excel("dimensionmanage_template.xlsx", null, row("u2", "E1", "Y"))), "return data: 导入成功。");
    }

    @Test
    public void downloadsTemplateWithUsersAndMembers() throws IOException {
        seed();
        String users = SerializationUtils.serializeToBase64(java.util.Arrays.asList(new UserInfo(true, "g1", "预算组")));
        // The user list passes group g1, and one row is written per member and user from row 5.
        List<String> out = run(MEMBER + " bizModel=0 dimensions=Entity userInfoList=" + users, "click btndwntemp");
        XSSFSheet sheet = downloaded(out);
        assertEquals("成员数据权限(Entity)", sheet.getSheetName());
        assertEquals("M1", sheet.getRow(0).getCell(1).getStringCellValue());
        assertEquals("组织", sheet.getRow(2).getCell(2).getStringCellValue());
        // Entity's five members fill rows 5 to 9 in fdseq order, which puts E1 at row 7; adding
        // Process's two members ends the sheet at row 11.
        XSSFRow row = sheet.getRow(7);
        assertEquals("用户组 g1 预算组 Entity 组织 E1 华南", row.getCell(0).getStringCellValue() + " " + row.getCell(1).getStringCellValue() + " "
            + row.getCell(2).getStringCellValue() + " " + row.getCell(3).getStringCellValue() + " " + row.getCell(4).getStringCellValue() + " "
            + row.getCell(5).getStringCellValue() + " " + row.getCell(6).getStringCellValue());
        assertEquals(9, sheet.getLastRowNum());
        assertEquals(11, downloaded(run(MEMBER + " bizModel=0 dimensions=Entity,Process userInfoList=" + users, "click btndwntemp")).getLastRowNum());
    }

    @Test
    public void importsTheFilesLeftUploaded() throws IOException {
        seed();
        assertShown(run(MEMBER, "click btnok"), "error: 请先上传导入数据");
        String bad = member("u9", "E1", "", "Y");
        // The bad file, with unknown user u9, is uploaded and then removed by its file name before
        // OK, so only the good file is imported and the dialog succeeds.
        List<String> out = run(MEMBER, "upload attachmentpanelap " + bad, "upload attachmentpanelap " + member("u2", "E1", "", "Y"),
            "remove attachmentpanelap " + new File(bad).getName(), "click btnok");
        assertShown(out, "return data: 导入成功。");
    }

    @Test
    public void importsEachFileOnItsOwnAndClosesOnlyWhenAllPass() throws IOException {
        seed();
        // Three files are imported one by one: the u3 file stores its row and the u9 file stores
        // nothing. Because not every file passed, no success is returned.
        List<String> out = run(MEMBER, "upload attachmentpanelap " + member("u2", "E1", "", "Y"), "upload attachmentpanelap " + member("u9", "E1", "", "Y"),
            "upload attachmentpanelap " + member("u3", "E2", "", "Y"), "click btnok", "sql select fuserid from t_eb_dimmembperm where fuserid = 3");
        assertNotShown(out, "return data: 导入成功。");
        assertShown(out, "{fuserid=3}");
        // the second file inserted nothing: its own failure tip, and no log of it
        assertShown(out, "tip: 导入失败,已下载对应错误文件");
        assertEquals(2, out.stream().filter(l -> l.startsWith("log: 引入")).count());
    }

    @Test
    public void tellsParentOfPartialImportOnClose() throws IOException {
        seed();
        String file = excel("memberdata_template.xlsx", "Entity", row("u2", "E1", "", "Y"), row("u9", "E1", "", "Y"));
        // One good row and one bad row: the partial tip appears at once, and the trailing close
        // command returns the partial result to the parent.
        List<String> out = importFile(MEMBER, file, "close");
        assertShown(out, "tip: 部分插入成功,已下载对应错误文件");
        assertShown(out, "return data: 部分导入成功");
    }
    /** An existing data-permission row of user 2 on an Entity member. */
    private void seedPerm(long member, int permVal) {
        run("sql insert into t_eb_dimmembperm (fid, fmodelid, fbizmodelid, fdimensionid, fuserid, fmemberid, fpermval, fmainid, fdimnums, fseq,"
            + " fmodifierid, fmodifytime) values (900, 10, 0, 102, 2, " + member + ", " + permVal + ", 90, '!E!', 0, 1, current_timestamp)");
    }

    @Test
    public void rowChecksRejectBadRows() throws IOException {
        seed();
        // Row by row: u1 is the importing user, u9 and E9 do not exist, the E2 row sets write
        // without read, and the E11 row has flag X. u3 has two rows on E1, both reported, and u3's
        // E2 row has no flags. Every row fails, so nothing is stored.
        String file = excel("memberdata_template.xlsx", "Entity", row("u1", "E1", "", "Y"), row("u9", "E1", "", "Y"), row("u2", "E9", "", "Y"),
            row("u2", "E2", "", "N", "Y"), row("u2", "E11", "", "X"), row("u3", "E1", "", "Y"), row("u3", "E1", "", "N"), row("u3", "E2"));
        List<String> out = importFile(MEMBER, file, "sql select count(*) n from t_eb_dimmembperm");
        assertShown(out, "tip: 导入失败,已下载对应错误文件");
        assertEquals("u1/E1:用户u1与执行引入用户相同;u9/E1:用户u9为空或者不存在;u2/E9:维度Entity成员E9为空或者不存在;"
            + "u2/E2:设置数据写入权限必须设置数据读取权限，该条数据已跳过处理;u2/E11:维度成员E11的读取权限设置有误，已跳过对应权限项;"
            + "u3/E1:用户u3的维度Entity的维度成员/属性存在多行;u3/E1:用户u3的维度Entity的维度成员/属性存在多行;u3/E2:维度成员编码E2的权限项都为空;", errors(out, 11));
        assertShown(out, "{n=0}");
    }

    @Test
    public void hierarchyRulesKeepGiveAndPermissionSetsConsistent() throws IOException {
        seed();
        seedPerm(601, 5);
        // u2's row is checked on its own although u3 has a conflicting row on the same member
        String file = excel("memberdata_template.xlsx", "Entity", row("u2", "E1", "", "", "", "N"), row("u3", "E0", "Y", "Y", "N", "N"),
            row("u3", "E1", "Y", "Y", "N", "N"));
        // u2's E1 row with give N is checked against u2's stored row on the parent E0. u3's E0 and
        // E1 rows carry identical flags while E0 is E1's parent, so both are refused, and only the
        // seeded row remains.
        List<String> out = importFile(MEMBER, file, "sql select count(*) n from t_eb_dimmembperm");
        assertEquals("u2/E1:维度成员E1与上级维度成员E0的授权权限逻辑不一致;u3/E0:当前维度成员与维度成员E1权限设置一致且成员间存在上下级关系，请检查。;"
            + "u3/E1:当前维度成员与维度成员E0权限设置一致且成员间存在上下级关系，请检查。;", errors(out, 11));
        assertShown(out, "{n=1}");
    }

    @Test
    public void nonManagersGiveOnlyWhatTheyMayGive() throws IOException {
        seed();
        seedPerm(604, 5);
        // User 2 gets a model permission row and becomes the importer, holding only the stored row
        // on E2. u3 is therefore given E2 but not E1.
        run("sql insert into t_eb_modelperm values (4, 10, 2, 2, false)", "user 2");
        String file = excel("memberdata_template.xlsx", "Entity", row("u3", "E1", "", "Y"), row("u3", "E2", "", "Y"));
        List<String> out = importFile(MEMBER, file, "sql select fmemberid, fpermval from t_eb_dimmembperm where fuserid = 3");
        assertEquals("u3/E1:当前用户没有该条数据的授权权限;", errors(out, 11));
        assertShown(out, "{fmemberid=604, fpermval=1}");
    }

    @Test
    public void giveInheritsPastAMemberWithItsOwnNonExtendingRow() throws IOException {
        seed();
        seedPerm(601, 21);
        // u2 holds E0 with value 21 and its own E1 row with value 1 and fseq 1. As importer, u2
        // may still give u3 the E11 below E1, so the give right reaches E11 from E0 past E1.
        run("sql insert into t_eb_dimmembperm (fid, fmodelid, fdimensionid, fuserid, fmemberid, fpermval, fmainid, fdimnums, fseq) values (901, 10, 102, 2, 602, 1, 90, '!E!', 1)",
            "sql insert into t_eb_modelperm values (4, 10, 2, 2, false)", "user 2");
        assertShown(importFile(MEMBER, member("u3", "E11", "", "Y")), "return data: 导入成功。");
    }

    @Test
    public void giveCheckReadsOnlyRecordsOfTheImportedDimensionSet() throws IOException {
        seed();
        seedPerm(601, 21);
        // u2 also holds a read-only Entity#Process record on E0
        run("sql insert into t_eb_dimmembperm (fid, fmodelid, fbizmodelid, fdimensionid, fuserid, fmemberid, fpermval, fmainid, fdimnums, fseq,"
            + " fdimindex, fmodifierid, fmodifytime) values (901, 10, 0, 102, 2, 601, 1, 91, '!E!P!', 0, 0, 1, current_timestamp),"
            + " (902, 10, 0, 103, 2, 700, 1, 91, '!E!P!', 0, 1, 1, current_timestamp)",
            "sql insert into t_eb_modelperm values (4, 10, 2, 2, false)", "user 2");
        // Only u2's !E! record on E0 counts for this single-dimension import, so the E1 row for u3
        // is stored.
        List<String> out = importFile(MEMBER, member("u3", "E1", "", "Y"), "sql select fmemberid, fpermval from t_eb_dimmembperm where fuserid = 3");
        assertShown(out, "return data: 导入成功。");
        assertShown(out, "{fmemberid=602, fpermval=1}");
    }

    @Test
    public void importsDimensionCombination() throws IOException {
        seed();
        // In the combination layout, each dimension takes four columns from column 3 (code, name,
        // member code, member name). The flags therefore start at 11, with read in column 12, as
        // the header checked at row 4 further down shows.
        String file = excel("memberdata_template.xlsx", "Process#Entity", new String[] {"用户", "u2", "", "Entity", "", "E1", "", "Process", "", "P1", "", "", "Y"});
        List<String> out = importFile(MEMBER, file, "sql select fdimensionid, fmemberid, fpermval, fdimnums, fdimindex from t_eb_dimmembperm order by fdimindex");
        assertShown(out, "return data: 导入成功。");
        // One combination row stores one record per dimension, all sharing fdimnums !E!P! and
        // ordered by fdimindex.
        assertShown(out, "{fdimensionid=102, fmemberid=602, fpermval=1, fdimnums=!E!P!, fdimindex=0}");
        assertShown(out, "{fdimensionid=103, fmemberid=701, fpermval=1, fdimnums=!E!P!, fdimindex=1}");
    }

    @Test
    public void combinationRowWithoutGiveRightIsLeftOutOfTheGiveChecks() throws IOException {
        seed();
        run("sql insert into t_eb_dimmembperm (fid, fmodelid, fdimensionid, fuserid, fmemberid, fpermval, fmainid, fdimnums, fdimindex) values"
            + " (901, 10, 102, 2, 602, 21, 91, '!E!P!', 0), (902, 10, 103, 2, 700, 21, 91, '!E!P!', 1)", "sql insert into t_eb_modelperm values (4, 10, 2, 2, false)", "user 2");
        // u2 holds only the E1 and P0 combination. Of u3's rows, E0/P1 asks to give, E0/P9 names
        // an unknown member, and E1/P1 has give N; the two records counted for u3 make up one
        // stored combination row.
        String file = excel("memberdata_template.xlsx", "Process#Entity", new String[] {"用户", "u3", "", "Entity", "", "E0", "", "Process", "", "P1", "", "", "Y", "", "Y"},
            new String[] {"用户", "u3", "", "Entity", "", "E1", "", "Process", "", "P1", "", "", "Y", "", "N"},
            new String[] {"用户", "u3", "", "Entity", "", "E0", "", "Process", "", "P9", "", "", "Y", "", "Y"});
        assertShown(importFile(MEMBER, file, "sql select count(*) n from t_eb_dimmembperm where fuserid = 3"), "{n=2}");
    }

    @Test
    public void combinationSiblingsWithANumberPrefixAreNotParentAndChild() throws IOException {
        seed();
        // E21 is added as a sibling of E2, and its number starts with E2's number.
        run("sql insert into t_eb_structofent (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, fdseq) values (605, 10, 102, 'E21', '华北二', 601, 5)");
        String file = excel("memberdata_template.xlsx", "Process#Entity", new String[] {"用户", "u3", "", "Entity", "", "E2", "", "Process", "", "P1", "", "", "Y", "", "Y"},
            new String[] {"用户", "u3", "", "Entity", "", "E21", "", "Process", "", "P1", "", "", "Y", "", "N"});
        // The two rows differ only in the give flag, and the import still succeeds.
        assertShown(importFile(MEMBER, file), "return data: 导入成功。");
    }

    /** BGMD model 20 with business models 801 (dataset 51) and 802 (dataset 52); Account A1 in dataset 51, A2 in 52. */
    private void seedBgmd() {
        seed();
        run("sql insert into t_eb_dimension (fid, fmodelid, fnumber, fname, fdseq, fshortnumber) values (201, 20, 'Account', '科目', 1, 'A')",
            "sql insert into t_eb_businessmodel values (801, 20, 'BM1', '业务模型一'), (802, 20, 'BM2', '业务模型二')",
            "sql insert into t_eb_dataset (fid, fmodelid, fnumber, fname, fbusinessmodelid) values (51, 20, 'DS1', '数据集一', 801), (52, 20, 'DS2', '数据集二', 802)",
            "sql insert into t_eb_datasetdim values (41, 51, 1, 201, null), (42, 52, 1, 201, null)",
            "sql insert into t_eb_structofaccount (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, fdseq, fdatasetid) values"
                + " (2100, 20, 201, 'Account', '科目', 0, 0, null), (2101, 20, 201, 'A1', '收入', 2100, 1, 51), (2102, 20, 201, 'A2', '成本', 2100, 2, 52)",
            "sql insert into t_eb_permctrldim values (4, 20, 0, 'Account')");
    }

    @Test
    public void importsAccountOfBusinessModelDatasets() throws IOException {
        seedBgmd();
        // The import runs under business model 801 (BM1): A1, in dataset 51 of 801, is stored,
        // while A2, in dataset 52 of 802, is reported as missing.
        String file = excel("M2", "BM1", "memberdata_template.xlsx", "Account", new String[] {"用户", "u2", "", "Account", "", "A1", "", "", "Y"},
            new String[] {"用户", "u2", "", "Account", "", "A2", "", "", "Y"});
        List<String> out = importFile("open eb_dimmembpermimport kd.epm.eb.formplugin.perm.DimMembPermImportPlugin model=20 formType=member bizModel=801", file,
            "sql select fbizmodelid, fdimensionid, fmemberid, fpermval, fdimnums from t_eb_dimmembperm");
        assertEquals("u2/A2:维度Account成员A2为空或者不存在;", errors(out, 11));
        assertShown(out, "log: 引入 引入体系“M2”、业务模型“BM1”的成员数据权限记录");
        assertShown(out, "{fbizmodelid=801, fdimensionid=201, fmemberid=2101, fpermval=1, fdimnums=!A!}");
    }

    @Test
    public void importsPropertyValueAsMember() throws IOException {
        seed();
        run("sql insert into t_eb_customproperty values (81, 10, 102, 'Region', '区域')",
            "sql insert into t_eb_custompropertyvalue values (82, 10, 81, 'South', '南方')", "sql insert into t_eb_memberpropvalue values (83, 10, 602, 82)");
        // The member cell takes the property!value form, and the stored row holds the property
        // value's id with fismember false.
        List<String> out = importFile(MEMBER, member("u2", "Region!South", "", "Y"), "sql select fmemberid, fpermval, fismember from t_eb_dimmembperm");
        assertShown(out, "return data: 导入成功。");
        assertShown(out, "{fmemberid=82, fpermval=1, fismember=false}");
    }

    private static String line(XSSFRow row) {
        StringBuilder text = new StringBuilder();
        // Appends each defined cell's text plus a bar, so a row of 体系, M1 and 体系一 reads
        // 体系|M1|体系一|.
        row.forEach(cell -> text.append(cell).append('|'));
        return text.toString();
    }

    @Test
    public void downloadsManageAndCombinationTemplates() throws IOException {
        seed();
        String users = SerializationUtils.serializeToBase64(java.util.Arrays.asList(new UserInfo(false, "u2", "李四")));
        // The manage template for u2 lists Entity's members from row 5 just as the member one
        // does, with E1 again at row 7 and the last member at row 9.
        XSSFSheet sheet = downloaded(run(MANAGE + " dimensions=Entity userInfoList=" + users, "click btndwntemp"));
        assertEquals("维度管理权限", sheet.getSheetName());
        assertEquals("体系|M1|体系一|", line(sheet.getRow(0)));
        assertEquals("用户|u2|李四|Entity|组织|E1|华南|", line(sheet.getRow(7)));
        assertEquals(9, sheet.getLastRowNum());
        sheet = downloaded(run(MEMBER + " dimensions=Process#Entity userInfoList=" + users, "click btndwntemp"));
        assertEquals("成员数据权限(Process+Entity)", sheet.getSheetName());
        // The combination template hides row 1, names both dimensions in row 2 and ends at header
        // row 4, with no member rows.
        assertEquals(true, sheet.getRow(1).getZeroHeight());
        assertEquals("授权维度|Process#Entity|过程+组织|", line(sheet.getRow(2)));
        assertEquals("用户类型|用户编码|用户名称|维度编码|维度名称|成员/属性编码|成员/属性名称|维度编码|维度名称|成员/属性编码|成员/属性名称|含下级|读取|写入|授权|",
            line(sheet.getRow(4)));
        assertEquals(4, sheet.getLastRowNum());
    }
}
