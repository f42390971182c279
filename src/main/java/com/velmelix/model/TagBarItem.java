package com.velmelix.model;

/**
 * A tag shown in a tag bar. Automatic tags are added by the app rather than by the user.
 */
public class TagBarItem {

    private String id;
    private String text;
    private boolean auto;

    public TagBarItem(String id, String text) {
        this(id, text, false);
    }

    public TagBarItem(String id, String text, boolean auto) {
        this.id = id;
        this.text = text;
        this.auto = auto;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isAuto() {
        return auto;
    }
}
