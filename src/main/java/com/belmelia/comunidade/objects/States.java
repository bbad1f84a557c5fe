package com.belmelia.comunidade.objects;

/**
 * A request state the user can filter by. Plain fields, as it is passed around as Gson JSON.
 */
public class States {
    private String id;
    private String title;
    private String color;
    private boolean checked;

    public States() {
        super();
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }

    public boolean getChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }

    /**
     * A separate copy, so changing it leaves this one untouched.
     */
    @Override
    public States clone() {
        States copy = new States();
        copy.setId(id);
        copy.setTitle(title);
        copy.setColor(color);
        copy.setChecked(checked);
        return copy;
    }
}
