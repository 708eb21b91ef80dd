/*
 * Parses a Chinese resident ID number once in the constructor, deriving province, gender, birth
 * date, birth year and age into fields that the getters and setters then expose. A 15-character
 * number is first passed through IdcardValidator's conversion, and all later offsets read that
 * result. Two static helpers stand apart: one looks a four-character prefix up in a classpath
 * properties file, the other delegates full validation to IdcardValidator.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 简单信息提取类  
 *  
 */
 

public class IdcardInfoExtractor {
	private String gender;
	private String age;
	private Date birthday;
	private int year;
	private String province;
	/**
	 * Two-digit region prefixes mapped to province names, filled by an instance-initializer block
	 * in an anonymous HashMap subclass; the serialVersionUID exists because that subclass is
	 * Serializable.
	 */
	private Map<String, String> cityCodeMap = new HashMap<String, String>() {

		private static final long serialVersionUID = 1L;

		{
			put("11", "北京");
			put("12", "天津");
			put("13", "河北");
			put("14", "山西");
			put("15", "内蒙古");

			put("21", "辽宁");
			put("22", "吉林");
			put("23", "黑龙江");

			put("31", "上海");
			put("32", "江苏");
			put("33", "浙江");
			put("34", "安徽");
			put("35", "福建");
			put("36", "江西");
			put("37", "山东");

			put("41", "河南");
			put("42", "湖北");
			put("43", "湖南");
			put("44", "广东");
			put("45", "广西");
			put("46", "海南");

			put("50", "重庆");
			put("51", "四川");
			put("52", "贵州");
			put("53", "云南");
			put("54", "西藏");

			put("61", "陕西");
			put("62", "甘肃");
			put("63", "青海");
			put("64", "宁夏");
			put("65", "新疆");

			put("71", "台湾");
			put("81", "香港");
			put("82", "澳门");
			put("91", "国外");
		}
	};

	public IdcardInfoExtractor(String idcard) throws ParseException{
           IdcardValidator validator = new IdcardValidator();
           if(idcard.length() == 15){
        	   idcard = validator.convertIdcarBy15bit(idcard);
           }
           
           String provinceId = idcard.substring(0, 2);
           Set<String> key = this.cityCodeMap.keySet();
           // Linear scan over the keys, compared with equals; province stays null when the first
           // two characters match no key, for example prefix 99.
           for(String id:key){
        	   if(id.equals(provinceId)){
        		  this.province = this.cityCodeMap.get(id);
        		  break;
        	   }
           }
           
           // The seventeenth character decides gender: an odd digit gives M, an even one gives W,
           // and a non-digit throws NumberFormatException from parseInt.
           String id17 = idcard.substring(16,17);
           if(Integer.parseInt(id17)%2!=0){
        	   this.gender = "M";
           }else{
        	   this.gender = "W";
           }
           
           // Characters 7 to 14 are read as yyyyMMdd; text that does not parse throws
           // ParseException out of the constructor.
           String birthday = idcard.substring(6, 14);
           SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
           Date birthdate = sdf.parse(birthday);
           this.birthday = birthdate;
           
           GregorianCalendar birthDay = new GregorianCalendar();
           birthDay.setTime(birthdate);
           this.year=birthDay.get(Calendar.YEAR);
           GregorianCalendar currentDay = new GregorianCalendar();
           // The years between, less one while this year's birthday is still to come.
           int years = currentDay.get(Calendar.YEAR)-birthDay.get(Calendar.YEAR);
           // Example: born in June and run in March 24 calendar years later, years is 24, the
           // shifted birthday still lies ahead in June, so age becomes 23.
           birthDay.add(Calendar.YEAR, years);
           if (currentDay.before(birthDay)) {
        	   years--;
           }
           this.age = String.valueOf(years);
	}
	
	public static String getUserBirthCity(String idCode){
		String cityNum = null;
		try {
			// Property keys are the first four characters of idCode; the file is reloaded on every
			// call, and I/O failures are rethrown as a RuntimeException without the original
			// cause.
			if (idCode.length()>4) {
				cityNum=idCode.substring(0,4);
			}
			String filename = "com/tyjms/utils/authen/city.properties";
			Properties props = new Properties();
			try (InputStream in = IdcardInfoExtractor.class.getClassLoader()
							.getResourceAsStream(filename)) {
				props.load(in);
			}
			return props.getProperty(cityNum);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException();
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}
	
	public static boolean idcardValidatedAllIdcard(String idcard)  {
			IdcardValidator validator = new IdcardValidator();
		return validator.isValidatedAllIdcard(idcard);	
	}

	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public Date getBirthday() {
		return birthday;
	}
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}
}
