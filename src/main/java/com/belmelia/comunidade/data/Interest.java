package com.belmelia.comunidade.data;

/**
 * One entry of the key_userinterests preference ("codigo=checked"); checked is 1 or 0.
 */
public class Interest {

    private long codigo;
    private int checked;

    public Interest(long codigo, int checked) {
        this.codigo = codigo;
        this.checked = checked;
    }

    public long getCodigo() {
        return codigo;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }
}
