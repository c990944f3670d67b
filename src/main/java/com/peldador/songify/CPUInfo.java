/*
 * Collects hardware facts once, in the constructor, by running cat on /proc/meminfo and
 * /proc/cpuinfo and scanning the output in 1024-byte chunks with regular expressions. The getters
 * only return the stored results. Anything not found keeps its default, so an unmatched CPU type
 * makes both isARMv7 and isARMv6 false, and memory and BogoMIPS read as 0.
 */
package com.peldador.songify;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CPUInfo
{
	private String CPUType;
	private float bogoMIPS;
	private int memInKB;
	private boolean hasVFP=false;
	private void ReadCPUinfo()
	{
		ProcessBuilder cmd;
	
		try{
			String[] args = {"/system/bin/cat", "/proc/meminfo"};
			cmd = new ProcessBuilder(args);
	
			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[1024];
			Pattern patternMemKB = Pattern.compile("MemTotal");
			while(in.read(re) != -1)
			{
				Matcher matchMemKB = patternMemKB.matcher(new String(re));
				while(matchMemKB.find())
				{
					String result=new String(re);
					String[] tokens = result.split("\\s+");
					// Takes the chunk's second whitespace token: for a chunk starting "MemTotal:
					// 512000 kB" the split gives "MemTotal:" then "512000", so memInKB becomes
					// 512000.
					memInKB =  Integer.valueOf (tokens[1]);
				}
			}
			in.close(); 
		} catch(IOException ex){
			ex.printStackTrace();
		}  
	
		try{
			String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
			cmd = new ProcessBuilder(args);
	
			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[1024];
			Pattern patternProcType = Pattern.compile("ARMv6|ARMv7");
			Pattern patternBogoMIPS = Pattern.compile("BogoMIPS\\t:\\s(\\d+.\\d+)");
			Pattern patternVFP = Pattern.compile("vfp");
	
			while(in.read(re) != -1)
			{
				Matcher matchProcType = patternProcType.matcher(new String(re));
				while(matchProcType.find())
				{
					CPUType = matchProcType.group();
				}
	
				Matcher matchBogoMIPS = patternBogoMIPS.matcher(new String(re));
				while(matchBogoMIPS.find())
				{
					// Each match overwrites the last, so the final BogoMIPS line read wins;
					// "BogoMIPS\t: 996.14" stores 996.14.
					bogoMIPS=Float.valueOf(matchBogoMIPS.group(1));
				}	   
				// Once any chunk contains vfp the flag stays set, and later chunks skip the check.
				if(!hasVFP)
				{
					Matcher matchVFP = patternVFP.matcher(new String(re));
					if(matchVFP.find())
						hasVFP=true; 
				}
			}
			in.close();   
		} catch(IOException ex){
			ex.printStackTrace();
		}  
	}
	public CPUInfo() 
	{
		ReadCPUinfo();
	}
	public boolean isARMv7() { return CPUType != null && CPUType.equals("ARMv7"); }
	public boolean isARMv6() { return CPUType != null && CPUType.equals("ARMv6"); }
	public int totalMemInKB() { return memInKB; }
	public float bogoMIPS() { return bogoMIPS; }
	public boolean hasVFP() { return hasVFP; }
}
