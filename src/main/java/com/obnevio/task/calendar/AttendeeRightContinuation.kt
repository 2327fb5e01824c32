package com.obnevio.task.calendar
