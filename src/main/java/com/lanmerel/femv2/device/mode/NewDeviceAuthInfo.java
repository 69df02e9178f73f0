package com.lanmerel.femv2.device.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson form of the server's getModuleFunctionIds reply:
 * {"modules":[{"functionId":..,"className":..,"classNameEn":..,"authorizedTime":..,
 * "authorized":0|1}, ...]}.
 */
public class NewDeviceAuthInfo implements Serializable {
    private List<ModulesBean> modules;

    /**
     * The module list; empty, never null, when the reply has none.
     */
    public List<ModulesBean> getModules() {
        if (modules == null) {
            modules = new ArrayList<>();
        }
        return modules;
    }

    /**
     * One authorized function. authorized is 1 when the device holds the function, 0 when not.
     */
    public static class ModulesBean implements Serializable {
        private String functionId;
        private String className;
        private String classNameEn;
        private String authorizedTime;
        private int authorized;

        public String getFunctionId() {
            return functionId;
        }

        public String getClassName() {
            return className;
        }

        public String getClassNameEn() {
            return classNameEn;
        }

        public String getAuthorizedTime() {
            return authorizedTime;
        }

        public int getAuthorized() {
            return authorized;
        }
    }
}
