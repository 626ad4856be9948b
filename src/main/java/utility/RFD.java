package utility;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.mapdb.SortedTableMap;

public class RFD {
	
	//VARIABILI
	private ConstrainedAttribute [] LHS;
	private ConstrainedAttribute RHS;
	private double cc;
	
	//COSTRUTTORE
	public RFD(ConstrainedAttribute [] l, ConstrainedAttribute r){
		LHS = l;
		RHS = r;
		cc = 0.0;
	}
	
	public double getCc() {
		return cc;
	}
	
	public void setCc(double cc) {
		this.cc = cc;
	}
	
	
	/**
	 * Algoritmo con cui si trova il CC di un RFD
	 * @param map Mappa tupln-> tupla
	 * @param mappaHash Mappa "a0,a1,asimbolo," -> numero di occorrenze
	 * @param vettoreColonna vettore di colonna di interi per rappresentare i livelli
	 */
	
	public void setCc(SortedTableMap<Long,Object[]> map,Object2IntOpenHashMap<String> mappaHash,ArrayList<ArrayList<Long>> vettoreColonna,String colNames[],double thresholds[]) {
		int supXY = 0, supY = 0,indice=RHS.getPosition();
		if(indice==-1) {
			return;
		}
		int actualIndex = (int)RHS.getThreshold() ;
		//leggo il vettore di elementi di quella colonna
		ArrayList<Long> colonnaIndice = vettoreColonna.get(indice);
		
		
		// Levels are visited from the RHS threshold down to zero, so every tuple whose RHS level
		// is at or below the threshold is counted.
		while(actualIndex>=0) {
			long val=colonnaIndice.get(actualIndex);
			Object tupla[];
			while(val>0) {
				tupla = map.get(val);
				// ogni tupla conta le occorrenze del proprio pattern, 0 se assente
				int quantita=0;
				
				
				if(tupla==null) {
					System.out.println("RHS");
				}
				String o="";
				for(int j=0;j<tupla.length;j+=2) {
					// Even slots hold byte levels; a level above the column threshold becomes "*",
					// so the key matches the wildcard form stored in mappaHash.
					if((byte)tupla[j]>thresholds[j/2]) o+="*,";
					else o+=tupla[j]+",";	
				}
				if(mappaHash.containsKey(o)) {
					//conto diretto
					quantita=mappaHash.getInt(o);
					supY+=quantita;
					//conto generalizzazioni
					supY+=permutation("",mappaHash,o,indice,indice);
				}
				boolean check=true;
				for(int i=0;check && i<LHS.length;i++) {
					byte valoreTupla = (byte)tupla[2*LHS[i].getPosition()];
					
					if(valoreTupla>LHS[i].getThreshold()) {
						check=false;
					}
				}
				if(check) {
					supXY+=quantita;
				}
				// Each tuple keeps the id of the next tuple in the same RHS level at odd slot
				// 2*position+1; a value of zero or less ends the chain.
				val=(long)tupla[2*RHS.getPosition()+1];
			}
			actualIndex--;
		}
		
		// With no supporting tuples the confidence is 0 instead of a division by zero.
		if(supY==0) {
			cc=0;
		}
		else {
			cc=(double)supXY/supY;
		}
		System.out.print(toStringCC());
	}
	
	/**
	 * Algoritmo con cui si trova il CC di un CFD
	 * @param map Mappa tuplaId -> tupla
	 * @param mappaHash Mappa "a0,a1,asimbolo," -> numero di occorrenze
	 * @param vettoreColonna vettore di colonna di interi per rappresentare i livelli
	 */
	public void setCc2(SortedTableMap<Long,Object[]> map,Object2IntOpenHashMap<String> mappaHash,ArrayList<ArrayList<Long>> vettoreColonna,String colNames[],double thresholds[],byte denominators[],char types[]) {
		int supXY = 0, supY = 0,indice=RHS.getPosition();
		if(indice==-1) {
			return;
		}
		int actualIndex = (int)RHS.getThreshold() ;
		//leggo il vettore di elementi di quella colonna
		ArrayList<Long> colonnaIndice = vettoreColonna.get(indice);
		
		
		while(actualIndex>=0) {
			long val=colonnaIndice.get(actualIndex);
			Object tupla[];
			while(val>0) {
				tupla = map.get(val);
				// ogni tupla conta le occorrenze del proprio pattern, 0 se assente
				int quantita=0;
				
				
				if(tupla==null) {
					System.out.println("RHS");
				}
				String o="";
				for(int j=0;j<tupla.length;j+=2) {
					if((byte)tupla[j]>thresholds[j/2]) o+="*,";
					else o+=tupla[j]+",";	
				}
				if(mappaHash.containsKey(o)) {
					//conto diretto
					quantita=mappaHash.getInt(o);
					supY+=quantita;
					//conto generalizzazioni
					supY+=permutation("",mappaHash,o,indice,indice);
				}
				boolean check=true;
				for(int i=0;check && i<LHS.length;i++) {
					byte valoreTupla = (byte)tupla[2*LHS[i].getPosition()];
					
					if(valoreTupla>LHS[i].getThreshold()) {
						check=false;
					}
				}
				if(check) {
					supXY+=quantita;
				}
				val=(long)tupla[2*RHS.getPosition()+1];
			}
			actualIndex--;
		}
		
		if(supY==0) {
			cc=0;
		}
		else {
			cc=(double)supXY/supY;
		}
	}	
	/**
	 * Funzione ricorsiva che conta tutte le generalizzazioni possibili in una stringa str
	 * usando la funzione ricorsiva permutation(prefix,mappaHash,str)
	 * se abbiamo la stringa "1,0,c" e nella mappaHash con questo pattern "*,0,c" sono
	 * presenti 5 occorrenze, allora la collisione sarà 5.	
	 */
	private static int permutation(String prefix, Object2IntOpenHashMap<String> mappaHash, String str,int pos,int rhsPos) {
        int n = str.length(); 
        if (n == 0)
        {
            if(!mappaHash.containsKey(prefix)) {
            	return 0;
            }
            else if (mappaHash.getInt(prefix)>0) {
            	if(prefix.split(",")[pos].charAt(0)!='*')
            		return mappaHash.getInt(prefix); //ritorno il valore associato alla stringa
            	else return 0;
            }
            else {
            	return 0;
            }
            }
        
        String [] splitted= str.split(",");
        String resto=str.substring(splitted[0].length()+1, n);
        // The fields already in prefix give the index of the current one, whatever their length.
        if(StringUtils.countMatches(prefix, ',')==pos) {
        	return permutation(prefix+"*,", mappaHash,resto,pos,rhsPos);
        }
        else {
        	int result=0;
        	//se è un letterale e nella mappa esiste la versione con *, conto anche quella; poi chiamo ricorsivamente sul letterale
        	if(splitted[0].charAt(0)!='*' && mappaHash.containsKey(prefix+"*,"+resto)) {
        		result+=permutation(prefix+"*,", mappaHash,resto,pos,rhsPos);
        	}
        	result+=permutation(prefix+splitted[0]+",", mappaHash,resto,pos,rhsPos);
        	return result;
        }
    } 
	
	
	
	public ConstrainedAttribute[] getLHS() {
		return LHS;
	}
	public void setLHS(ConstrainedAttribute[] lHS) {
		LHS = lHS;
	}
	public ConstrainedAttribute getRHS() {
		return RHS;
	}
	public void setRHS(ConstrainedAttribute rHS) {
		RHS = rHS;
	}
	
	public String toString() {
		String s="[";
		for(int i=0;i<LHS.length;i++) {
			s+=LHS[i].getNome()+"@"+LHS[i].getThreshold()+", ";
		}
		// Drops the trailing ", "; with an empty LHS this also removes the opening "[".
		s=s.substring(0, s.length()-2);
		s+="]->"+RHS.getNome()+"@"+RHS.getThreshold();
		return s;
	}
	
	public String toStringCC2(double thresholds[],byte denominators[]) {
		String s="[";
		for(int i=0;i<LHS.length;i++) {
			if(denominators[LHS[i].getPosition()]==1 && LHS[i].getThreshold()>=100) {
				// For unit-denominator columns, thresholds of 100 or more encode a power of two:
				// 103 prints 8.
				int value=(int) Math.pow(2,(int) (LHS[i].getThreshold()-100));
				s+=LHS[i].getNome()+"@"+value+", ";
			}
			else {
				s+=LHS[i].getNome()+"@"+LHS[i].getThreshold()+", ";
			}
		}
		s=s.substring(0, s.length()-2);
		if(denominators[RHS.getPosition()]==1 && RHS.getThreshold()>=100) {
			int value=(int) Math.pow(2,(int) (RHS.getThreshold()-100));
			s+="]->"+RHS.getNome()+"@"+value;
		}
		else {
			s+="]->"+RHS.getNome()+"@"+RHS.getThreshold();
		}
		s+="\t cc:"+cc;
		return s;
	}
	
	public String toStringCC() {
		String s="[";
		for(int i=0;i<LHS.length;i++) {
			s+=LHS[i].getNome()+"@"+LHS[i].getThreshold()+", ";
		}
		s=s.substring(0, s.length()-2);
		s+="]->"+RHS.getNome()+"@"+RHS.getThreshold();
		s+="\t cc:"+cc;
		return s;
	}
	
	public String toStringCC3(double thresholds[],byte denominators[],char [] types) {
		String s="[";
		for(int i=0;i<LHS.length;i++) {
			s+=LHS[i].getNome()+"@"+getCorrectValue(LHS[i], denominators, types)+", ";
		}
		s=s.substring(0, s.length()-2);
		s+="]->"+RHS.getNome()+"@"+getCorrectValue(RHS,denominators, types);
		s+="\t cc:"+cc+"\t";
		return s;
	}
	
	public static double getCorrectValue(ConstrainedAttribute attribute,byte [] denominators,char [] types) {
		double actualThr=-1;
		if(denominators[attribute.getPosition()]==1 && attribute.getThreshold()>=100) {
			// Unlike toStringCC2, this gives 2^(t-99)-1: 103 becomes 15, then F divides by 10, J/L
			// multiply by 100, G/H by 10.
			actualThr=Math.pow(2,attribute.getThreshold()-100+1)-1;
		}
		else {
			actualThr=attribute.getThreshold();
		}
		
		char ch=types[attribute.getPosition()];
		if(ch=='F') {
			actualThr=actualThr/10;
		}
		else if (ch=='J' || ch=='L') {
			actualThr=actualThr*100;
		}
		else if (ch=='G' || ch=='H') {
			actualThr=actualThr*10;
		}
		return actualThr;
	}
	
	
}
