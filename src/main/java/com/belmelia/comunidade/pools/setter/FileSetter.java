/*
 * Callback contract through which a component receives a File object.
 */
package com.belmelia.comunidade.pools.setter;

import java.io.File;

public interface FileSetter {
	public void setFile(File file);
}
