/*
 * Loads a license module list from a ModuleList.lic XML file into a map keyed by license id, and
 * serves lookups from it through a lazily created singleton. The constructor picks the folder from
 * the controller's current connect mode, then hands the path to LocalResManager. Only that
 * manager's onResult callback runs initFromXml to fill the map, so until it has run every lookup
 * finds nothing. Calling init again builds a fresh instance with an empty map, so the file is read
 * again for whatever connect mode is current at that moment.
 */
package com.lanmerel.femv2.device.mode;

import android.util.Xml;

import com.lanmerel.femv2.acdp2tcp.Controller;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.support.LocalResManager;
import com.lanmerel.femv2.utils.FileUtils;

import java.io.FileInputStream;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;

public class LicModuleList {
    private final static String FILE = "ModuleList.lic";

    /**
     * Set by init; getInstance creates it on first use when it is still null.
     */
    private static LicModuleList instance;
    /**
     * TreeMap keeps entries sorted by license id. A null key makes TreeMap throw
     * NullPointerException, which the accessors below catch and print.
     */
    private Map<String, ModuleInfo> moduleInfoMap = new TreeMap<>();

    private LicModuleList() {
        String file = FILE;
        // Connect modes 21 and 22 read from the ACDP-II folder, and any other mode reads from the
        // Mini-ACDP folder; the file name is joined onto that folder path.
        final String path = FileUtils.combinePath(new String[]{
                AppFolderDef.getPath(Controller.getInstance().getCurrentConnectMode() != 21
                        && Controller.getInstance().getCurrentConnectMode() != 22 ? "Mini-ACDP" : "ACDP-II"),
                file
        });

        // The map is filled only from onResult. Progress and error reports are ignored, so after
        // an error the map stays empty and every lookup returns null.
        LocalResManager.getInstance().checkLocalResource(LocalResManager.getRelationPath(path), new LocalResManager
                .Handler() {
            @Override
            public void onResult() {
                initFromXml(path);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(String error) {

            }
        });

    }

    /**
     * Replaces any existing instance, so entries put earlier are dropped and the file is looked up
     * again.
     */
    public static void init() {
        instance = new LicModuleList();
    }

    public static LicModuleList getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    /**
     * An existing entry with the same id is replaced, so removing before put gives the same
     * outcome as put alone. A null id throws inside TreeMap; the exception is only printed and the
     * map is left unchanged.
     */
    public void putModuleInfo(String licId, ModuleInfo moduleInfo) {
        try {
            if (moduleInfoMap.containsKey(licId))
                moduleInfoMap.remove(licId);
            moduleInfoMap.put(licId, moduleInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an unknown id, and also for a null id, because TreeMap's
     * NullPointerException is caught.
     */
    public ModuleInfo getModuleInfo(String licId) {
        try {
            if (moduleInfoMap.containsKey(licId))
                return moduleInfoMap.get(licId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Walks the pull-parser events. Each dev start tag begins a new ModuleInfo, the lic, name,
     * name-en, file and date child tags fill it through nextText, and the dev end tag stores it
     * under its lic value. A later dev with the same lic replaces the earlier one. Any parse or IO
     * exception is printed and stops the walk, and entries already stored stay in the map.
     */
    private void initFromXml(String file) {
        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(inStream, "utf-8");               //设置输入流 并指明编码方式
            ModuleInfo module = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("dev".equals(parser.getName())) {
                            module = new ModuleInfo();
                        } else if ("lic".equals(parser.getName())) {
                            // Child tags that come before the first dev are skipped, because no
                            // module exists yet.
                            if (module != null)
                                module.setLicId(parser.nextText());
                        } else if ("name".equals(parser.getName())) {
                            if (module != null)
                                module.setLicNameCn(parser.nextText());
                        } else if ("name-en".equals(parser.getName())) {
                            if (module != null)
                                module.setLicNameEn(parser.nextText());
                        } else if ("file".equals(parser.getName())) {
                            if (module != null)
                                module.setFile(parser.nextText());
                        } else if ("date".equals(parser.getName())) {
                            if (module != null)
                                module.setDate(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("dev".equals(parser.getName())) {
                            moduleInfoMap.put(module.getLicId(), module);
                        }
                        break;
                }
                // nextText has already moved the parser onto the child's end tag, so next()
                // continues after it.
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream both after success and after a parse failure.
            try {
                if (inStream != null)
                    inStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 数据模型
     */
    public class ModuleInfo {

        /**
         * Map key, filled from the lic tag.
         */
        private String licId;
        private String licNameCn;
        private String licNameEn;
        private String file;
        private String date;

        public ModuleInfo() {
            super();
        }

        /**
         * @param licId   --key
         * @param licNameCn   --功能名
         * @param licNameEn   --功能名(英文)
         * @param file   --默认的xml名
         * @param date   --最新的日期
         */
        public ModuleInfo(String licId, String licNameCn, String licNameEn, String file, String date) {
            this.licId = licId;
            this.licNameCn = licNameCn;
            this.licNameEn = licNameEn;
            this.file = file;
            this.date = date;
        }

        public void setLicId(String licId) {
            this.licId = licId;
        }

        public void setLicNameCn(String licNameCn) {
            this.licNameCn = licNameCn;
        }

        public void setLicNameEn(String licNameEn) {
            this.licNameEn = licNameEn;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getLicId() {
            return licId;
        }

        public String getLicNameCn() {
            return licNameCn;
        }

        public String getLicNameEn() {
            return licNameEn;
        }

        public String getFile() {
            return file;
        }

        public String getDate() {
            return date;
        }
    }
}
