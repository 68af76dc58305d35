package com.calsavan.sugarwod.dataaccess.athletes
