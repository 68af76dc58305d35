/*
 * Gym model that keeps only the affiliate record's id and class name.
 */
package com.calsavan.sugarwod.model

class SugarGym : SugarObject {
    constructor(gymDto: Affiliate?): super(gymDto)
}
