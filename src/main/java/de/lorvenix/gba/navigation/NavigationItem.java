package de.lorvenix.gba.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of the main navigation: a component with its device-specific ref, title, icon and
 * the fragment class that shows it (null when the type has no screen).
 */
public class NavigationItem {

    private final String ref;
    private final String name;
    private final Drawable defaultIcon;
    private final String iconSet;
    private final String icon;
    private final String title;
    private final int orderPos;
    private String state;
    private Class<?> fragmentClazz;

    public NavigationItem(String ref, String name, Drawable defaultIcon, String iconSet, String icon, String title, int orderPos) {
        this.ref = ref;
        this.name = name;
        this.defaultIcon = defaultIcon;
        this.iconSet = iconSet;
        this.icon = icon;
        this.title = title;
        this.orderPos = orderPos;
    }

    public String getRef() {
        return ref;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Class<?> getFragmentClazz() {
        return fragmentClazz;
    }

    public void setFragmentClazz(Class<?> fragmentClazz) {
        this.fragmentClazz = fragmentClazz;
    }

    /**
     * The drawable the icon names (iconSet_icon, else icon), or the default icon.
     */
    public int getIconResId(Context context) {
        int id = 0;
        if (icon != null) {
            String pkg = context.getPackageName();
            if (iconSet != null)
                id = context.getResources().getIdentifier(iconSet + "_" + icon, "drawable", pkg);
            if (id == 0)
                id = context.getResources().getIdentifier(icon, "drawable", pkg);
        }
        return id;
    }

    public Drawable getIcon(Context context) {
        int id = getIconResId(context);
        return id != 0 ? context.getResources().getDrawable(id) : defaultIcon;
    }

    /**
     * True when the id is this component's name or its ref.
     */
    public boolean matches(String componentId) {
        return componentId != null && (componentId.equals(name) || componentId.equals(ref));
    }
}
