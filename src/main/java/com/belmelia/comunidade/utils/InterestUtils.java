package com.belmelia.comunidade.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.belmelia.comunidade.data.Interest;
import com.belmelia.comunidade.services.InterestEntry;

import java.util.ArrayList;
import java.util.List;

public class InterestUtils {

	//Sincroniza os interesses guardados com as entradas recebidas
	//Entradas sem interesse guardado são adicionadas como ativas
	public static synchronized void setupEntrySet(List<InterestEntry> entries, Context context){
		// The rebuilt list follows the order of the entries. A saved interest whose code matches
		// no entry is dropped.
		PreferenceManager.getDefaultSharedPreferences(context);
		List<Interest> interests=PreferencesUtil.getInterests(context);
		List<Interest> tmp = new ArrayList<>();
		//Cria a lista de interesses correspondentes às entradas
		for (InterestEntry te : entries){
			boolean found=false;
			for (Interest i : interests){
				// A duplicated entry id adds the same Interest object twice.
				if (i.getCodigo()==te.getId()) {
					found=true;
					tmp.add(i);
					break;
				}
			}
			if (!found) {
				Interest i = new Interest(te.getId(),1);
				tmp.add(i);
			}
		}
		interests=tmp;
		PreferencesUtil.saveInterests(context,interests);
		PreferencesUtil.getCustomer(context);
		String entrys=null;
		//Junta os códigos dos interesses ativos
		for (Interest interest : interests){
			//registos não ativos são ignorados
			if (interest.getChecked()==0) {
				continue;
			}
			// Builds a comma-separated list of active codes, e.g. "3,7". It stays null when none
			// is active.
			if (null==entrys){
				entrys=""+interest.getCodigo();
			} else {
				entrys=entrys+","+interest.getCodigo();
			}
		}
	}

}
