/*
 * Supplies a fixed two-level list of Angola's provinces and their municipalities. The public
 * provincias array holds the province names, led by a placeholder prompt, and getHardCodedArray
 * takes one of those strings and returns the matching municipality array. Each of the nineteen
 * entries in provincias, the placeholder included, has its own case in the switch, so any value
 * read back from that array finds a list. All the arrays are static and shared by every caller.
 */
package com.belmelia.comunidade;

public  class provin_muni {

    //Lista de províncias com municípios
    public static String[] provincias = { "---Selecione uma Prov\u00edncia---",
            "Cabinda", "Zaire", "U\u00edge", "Bengo", "Luanda", "Cuanza-Norte",
            "Cuanza-Sul", "Malanje", "Lunda-Norte", "Lunda-Sul", "Moxico",
            "Bi\u00e9", "Huambo", "Benguela", "Namibe", "Hu\u00edla", "Cunene",
            "Cuando Cubango" };

    /**
     * Single-entry list returned while the placeholder province is chosen, so the municipality
     * list shows only its own prompt instead of real names.
     */
    private static String[] municipio_select = {"---Selecione um Munic\u00edpio---"};

    /**
     * Each municipality array is returned by reference, not copied, so a caller that writes into
     * the array it receives changes what every later lookup for that province sees.
     */
    private static String[] municipio_Bengo={"Ambriz","Bula-Atumba","Dande","Dembos","Nambuangongo","Pango Aluqu\u00e9m"};
    private static String[] municipio_Benguela={"Balombo","Ba\u00eda Farta","Benguela","Bocoio","Caimbambo","Catumbela","Chongoroi","Cubal","Ganda","Lobito"};
    private static String[] municipio_Bie={"Andulo","Camacupa","Catabola","Chinguar","Chitembo","Cuemba","Cunhinga","Cuito","Nhar\u00eaa"};
    private static String[] municipio_Cabinda={"Belize","Buco Zau","Cabinda","Cacongo"};
    private static String[] municipio_Cunene={"Cahama","Cuanhama","Curoca","Cuvelai","Namacunde","Ombandja"};
    private static String[] municipio_Huambo={"Bailundo","Huambo","Londuimbali","Ca\u00e1la","Chicala-Choloanga","Cachiungo","Mungo","Longonjo","Ucuma","Ecunha","Chinjenje"};

    private static String[] municipio_huila={"Caconda","Gambos","Humpata","Lubango","Cuvango","Quipungo","Chibia","Quilengues","Caluquembe","Matala","Jamba","Chipindo","Chicomba","Cacula"};
    private static String[] municipio_cuanNorte={"Ambaca","Banga","Bolongongo","Cambambe","Cazengo","Golungo Alto","Ngonguembo","Lucala","Quiculungo","Samba Caj\u00fa"};
    private static String[] municipio_cuanSul={"Amboim","Cassongue","Cela","Conda","Ebo","Libolo","Mussende","Porto Amboim","Quibala","Quilenda","Seles","Sumbe"};
    private static String[] municipio_luanda={"Belas","Cacuaco","Cazenga","Icolo e Bengo","Luanda","Qui\u00e7ama","Viana","Kilamba Kiaxi","Talatona"};
    private static String[] municipio_lundaNorte={"Cuilo","Caungula","Chitato","Lubalo","Capenda Camulemba","Cuango","Lucapa","Cambulo","X\u00e1 Muteba","L\u00f3vua"};
    private static String[] municipio_lundaSul={"Cacolo","Dala","Muconda","Saurimo"};
    private static String[] municipio_malanje={"Calandula","Malanje","Cacuso","Massango","Marimba","Quela","Quirima","Cangandala","Cahombo","Kunda dya Baze","Cambundi Catembo","Mucari","Kiwaba Nzoji","Luquembo"};
    private static String[] municipio_moxico={"Alto Zambeze","Bundas","Luchazes","Moxico","Luacano","Cameia","Camanongue","Luau","L\u00e9ua"};
    private static String[] municipio_namibe={"Bibala","Camucuio","Mo\u00e7amedes","T\u00f4mbwa","Virei"};
    private static String[] municipio_uige={"Dange-Quitexe","Bungo","Ambu\u00edla","Negage","Puri","Maquela do Zombo","Damba","Pombo","Bembe","Milunga","Songo","Quimbele","Alto Cauale","U\u00edge","Mucaba","Buengas"};
    private static String[] municipio_zaire={"Cuimba","Mbanza Kongo","N\u00f3qui","Nzeto","Soyo","Tomboco"};
    private static String[] municipio_Cuando={"Menongue","Mavinga","Dirico","Cuito Cuanavale","Cuchi","Rivungo","Calai","Cuangar","Nancova"};

    /**
     * Matching is exact and case-sensitive on the full string, accents included; for example
     * "Luanda" yields the nine names from "Belas" to "Talatona", while "luanda" matches no case
     * and falls through to the error list.
     */
    public static String[] getHardCodedArray(String provincia_selecionada_nome){

        // A null argument makes this switch throw NullPointerException, since a string switch
        // calls hashCode on its value before comparing cases.
        switch (provincia_selecionada_nome){
            case "---Selecione uma Prov\u00edncia---":
                return municipio_select;
            case "Bengo":
                return municipio_Bengo;
            case "Bi\u00e9":
                return municipio_Bie;
            case "Benguela":
                return municipio_Benguela;
            case "Cabinda":
                return municipio_Cabinda;
            case "Cunene":
                return municipio_Cunene;
            case "Huambo":
                return municipio_Huambo;
            case "Cuanza-Sul":
                return municipio_cuanSul;
            case "Cuanza-Norte":
                return municipio_cuanNorte;
            case "Luanda":
                return municipio_luanda;
            case "Lunda-Norte":
                return municipio_lundaNorte;
            case "Lunda-Sul":
                return municipio_lundaSul;
            case "Malanje":
                return municipio_malanje;
            case "Moxico":
                return municipio_moxico;
            case "Namibe":
                return municipio_namibe;
            case "U\u00edge":
                return municipio_uige;
            case "Zaire":
                return municipio_zaire;
            case "Hu\u00edla":
                return municipio_huila;
            case "Cuando Cubango":
                return municipio_Cuando;

        }
        // Reached only when no case matched; a fresh one-element array is built on each such call,
        // so callers always get a non-empty list they can display rather than null.
        String[] municipio_null = {"error"};
        return municipio_null;

    }
}
