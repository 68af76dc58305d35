package com.calsavan.sugarwod.dataaccess.cloud
