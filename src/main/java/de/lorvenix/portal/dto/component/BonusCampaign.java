/*
 * Describes a bonus campaign component as public fields: styling, texts and contact data, plus an
 * ordered list of steps, each naming the transition that moves the user on.
 */
package de.lorvenix.portal.dto.component;

import java.util.ArrayList;
import java.util.List;

public class BonusCampaign extends Component {
    private static final long serialVersionUID = -5274699287122478733L;

    public String backgroundColor;
    public boolean allowBackSteps;
    /**
     * Starts true, while allowBackSteps starts false and position starts at 0.
     */
    public boolean checked = true;

    public String checkStateText;
    public String uploadFormUrl;
    public String uploadConfirmedText;
    public String emailContact;
    public String pushMessageTemplate;
    public List<Step> steps = new ArrayList<>();

    public int position;


    /**
     * The three ways a step can be completed; a Step's proceedByTransition holds one of them, or
     * null if never set.
     */
    public static enum TransitionType {
       QRCode, Upload, Click
    }

    public static class Step {
        public String imagePath;
        public String imageUrl;
        public String title;
        public TransitionType proceedByTransition;
        public String audioPath;
        public String audioUrl;
        public String confirmText;
        public String helpPath;
        public String helpUrl;
        public String couponTemplateId;
        public String couponInstanceId;
    }


}
