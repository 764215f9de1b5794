package com.welverex.lzm.ts.dialog
