package com.belmelia.comunidade.data;

import com.belmelia.comunidade.services.ImageFile;

/**
 * One document row of DocumentActivity: the descript title, the detail title, the document's
 * description and the file itself.
 */
public class ListaDocs {

    private String titulo;
    private String subtitulo;
    private String doctitle;
    private ImageFile doc;

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getSubtitulo() {
        return subtitulo;
    }

    public void setSubtitulo(String subtitulo) {
        this.subtitulo = subtitulo;
    }

    public String getDoctitle() {
        return doctitle;
    }

    public void setDoctitle(String doctitle) {
        this.doctitle = doctitle;
    }

    public ImageFile getDoc() {
        return doc;
    }

    public void setDoc(ImageFile doc) {
        this.doc = doc;
    }
}
