package com.belmelia.comunidade.utils;

/**
 *
 * Classe para geração MoraqUI
 * */
public class MoraquiUtils {

	/**
	 * @param la latitude
	 * @param lo longitude
	 *
	 */
	public static String generateMoraqui(double la, double lo){
		return generateMoraqui(la, lo, 7, null);
	}

	/**
	 * Gera o código Moraqui com o número de células indicado (no máximo 12), seguido do dígito de
	 * controlo, aplicado ao formato dado (cada '#' recebe o próximo carácter do código).
	 * Devolve "OUT_OF_BOUNDS" se as coordenadas estiverem fora dos limites.
	 */
	public static String generateMoraqui(double lat, double lng, int cellsize, String format) throws StringIndexOutOfBoundsException {

		int[] weights = {2,3,5,7,11,13,17,19,23,29,31,37,41,43,47,53,59,61,67,
				71,73,79,83,89,97};

		char[] defaultFormat = {'#','#','#','-','#','#','#','#','-','#','#','#'};
		char[] formatChars;

		if (null == format){
			formatChars = defaultFormat;
		}else{
			formatChars = format.toCharArray();
		}
		cellsize = cellsize < 12 ?  cellsize : 12 ; //Maximum allowed length.
		String code = "";
		// Bounds are half-open, so the grid index stays below 5^cellsize on both axes.
		if ((lng<-18.5) || (lng>=-4) || (lat<9.4) || (lat>=24.2)){
			return "OUT_OF_BOUNDS";
		}

		// 5^cellsize cells per axis, e.g. 5^7 = 78125 for the default.
		double cellsPerAxis = Math.pow(5, cellsize);

		double latRange = 24.2 - 9.4 ; //WGS84

		double lonRange = -4.0 - (-18.5); //WGS84

		double xIndex = (int) (((lng + 18.5) / lonRange) * cellsPerAxis);
		double yIndex = (int) (((lat - 9.4) / latRange) * cellsPerAxis);

		String cellString = "2KJHG3LWTF4MXRD5NPQC6789B";

		// Each step takes the next base-5 digit of x and y, from most to least significant. The
		// pair (0..4, 0..4) picks one of 25 labels, x%5*5 + y%5.
		for(int i = 1; i <= cellsize; i++){
			int x = (int) (xIndex / Math.pow(5,(cellsize-i)));
			int y = (int) (yIndex / Math.pow(5,(cellsize-i)));
			int cell = x % 5 * 5 + y % 5;
			code += cellString.substring(cell, cell+1);

			// The parity of this step's x and y selects the alphabet for the next step. a2+b2 can
			// only be 0, 1, 10 or 11.
			int a2 = x % 2 * 10;
			int b2 = y % 2;

			if (a2 + b2 == 0) {
				cellString = "2KJHG3LWTF4MXRD5NPQC6789B";
			} else if(a2 + b2 == 1) {
				cellString = "GHJK2FTWL3DRXM4CQPN5B9876";
			}
			else if(a2 + b2 == 10) {
				cellString = "6789B5NPQC4MXRD3LWTF2KJHG";
			}
			else if(a2 + b2 == 11) {
				cellString = "B9876CQPN5DRXM4FTWL3GHJK2";
			}

		}
		// Check digit: the sum of (label index + 1) times a prime weight, taken mod 23.
		int sum = 0;
		String mylabels = "2KJHG3LWTF4MXRD5NPQC6789B";
		for(int j = 0; j < cellsize; j++){
			sum += (mylabels.indexOf(code.substring(j, j+1))+1) * weights[j];
		}
		code += mylabels.substring(sum % 23, (sum % 23)+1);
		int f = 0;
		String outputString = "";
		// With the default format and cellsize 7 there are 8 code chars, which gives "ABC-DEFG-H".
		// The separator before '#'s that get nothing is still written while chars remain.
		for (char fc :
				formatChars) {
			if (f < code.length()) {
			// '-' or some other char. If char == '#' will insert next code digit, else will insert just that char
				outputString = outputString + (fc == '#' ? code.charAt(f) : fc);
			}
			// otherwise '#' will be ignored (so format cell size can be bigger than assigned default cellSize).
			f = fc == '#' ? f + 1: f; // advance next code digit to add.
		}

		return (outputString);
	}

	public static boolean isCheckDigitValid(String code) {
		int[] weights = {2,3,5,7,11,13,17,19,23,29,31,37};
		String labels = "2KJHG3LWTF4MXRD5NPQC6789B";

		// Upper-cases the code and strips every character that is not a label, such as '-'. The
		// last remaining character is taken as the check digit. A code with no label characters
		// throws.
		code = code.toUpperCase().replaceAll("[^"+labels+"]+","");

		int sum = 0;
		for (int j = 0; j < code.length()-1; j++){
			sum += (labels.indexOf(code.toCharArray()[j])+1)*weights[j];
		}
		char c = labels.toCharArray()[sum % 23];
		return c == code.toCharArray()[code.length()-1];
	}

}
