package de.lorvenix.portal.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to a scanned app token (QR step of a bonus campaign): the accesses recorded for the
 * token, newest last; an access may carry a message for the user.
 */
public class AppToken {

    private List<Access> accessed = new ArrayList<Access>();

    public List<Access> getAccessed() {
        return accessed;
    }

    public static class Access {
        public String message;
    }
}
