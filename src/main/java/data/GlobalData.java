/*
 * Process-wide holder for the notices list, which stays null until a successful sign-in fills it.
 */
package data;

import java.util.List;

import model.NoticeBean;

public class GlobalData {
    public static List<NoticeBean> notices;
}
