package com.prirarix.fileselector.constant;

import java.util.Arrays;
import java.util.List;

public class FileTypes {
	// 用其他应用打开的文件类型
	public static final List<String> EXTERNAL_OPEN_TYPES = Arrays.asList(
			"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "zip", "rar", "apk");
}
