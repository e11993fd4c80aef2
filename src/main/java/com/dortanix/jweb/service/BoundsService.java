/*
 * Loads seven JSON files from /bounds on the classpath into a static map of keys to string values,
 * and answers lookups from it. init, run after construction through @PostConstruct, calls load.
 * getBounds then reads the map and returns null for an unknown key. Because the map is static,
 * every instance shares it.
 */
package com.dortanix.jweb.service;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

public class BoundsService {

	private static final ConcurrentMap<String, String> boundsMap = new ConcurrentHashMap<String, String>();

	@PostConstruct
	public void init() {
		load();
	}

	@PreDestroy
	public void destory(){
		
	}
	
	public String getBounds(String boundsStr) {
		return boundsMap.get(boundsStr);
	}

	private void load() {
		// Files are read in this order, so a key found in several files keeps the value from the
		// last one.
		String files[] = { "bounds_1.json", "bounds_2.json", "bounds_3.json","bounds_4.json", "bounds_5.json", "bounds_6.json", "bounds_7.json" };
		long begin = System.currentTimeMillis();
		
		InputStream is = null;
		BufferedReader br = null;
		for (String file : files) {

			String json = "";
			try {
				String s = "";
				is = BoundsService.class.getResourceAsStream("/bounds/" + file);
				br = new BufferedReader(new InputStreamReader(is));
				StringBuffer buffer = new StringBuffer();
				// readLine drops line breaks; joining lines without them still gives valid JSON,
				// because breaks outside strings are only whitespace.
				while ((s = br.readLine()) != null) {
					buffer.append(s);
				}
				json = buffer.toString();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					br.close();
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			JSONObject jsonObject = JSONObject.parseObject(json);
			for(String key:jsonObject.keySet()){
				// getString turns a nested object or array into its JSON text, so stored values
				// may be JSON fragments.
				boundsMap.put(key, jsonObject.getString(key));
			}

		}
		long end = System.currentTimeMillis();
		System.out.println("BOUNDS载入成功==>耗时(ms)：" + (end - begin) + ";size:"+boundsMap.size() );
	}

	public static void main(String[] args) {
		// No container runs @PostConstruct here, so init is called by hand.
		BoundsService boundsService = new BoundsService();
		boundsService.init();
		System.out.print(boundsService.getBounds("1,2,3"));
	}

}
