package com.welneren.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import jcifs.smb.NtlmPasswordAuthentication;

/**
 * 读取类路径上的 logConfig.properties (UTF-8)
 *
 */
public class Config {

	private static final String CONFIG_FILE = "logConfig.properties";

	private Properties properties = new Properties();

	public Config() {
		InputStream in = Config.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
		if (in == null) {
			return;
		}
		try {
			properties.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param key setting name
	 * @return the setting, or null when it is absent
	 */
	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	/**
	 * @return the LogUrlSetting JSON array of URL prefixes, or "" when it is absent
	 */
	public String getLogUrlSetting() {
		return properties.getProperty("LogUrlSetting", "");
	}

	/**
	 * @return the SMB account of the smbDomain, smbUserName and smbPassword settings
	 */
	public static NtlmPasswordAuthentication createNtlmPasswordAuthentication() {
		Config config = new Config();
		return new NtlmPasswordAuthentication(config.getProperty("smbDomain"),
				config.getProperty("smbUserName"), config.getProperty("smbPassword"));
	}
}
