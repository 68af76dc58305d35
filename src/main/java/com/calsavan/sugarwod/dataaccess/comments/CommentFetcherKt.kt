package com.calsavan.sugarwod.dataaccess.comments
