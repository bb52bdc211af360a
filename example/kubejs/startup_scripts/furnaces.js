// Two ways to define furnace types from a startup script.
CustomFurnacesEvents.define(event => {
  event.create('ember')
    .displayName('Ember Furnace')
    .color('#E06030')
    .cookTime(120)
    .tier('basic', { speed: 1 })
    .tier('blazing', { speed: 2, fuelEfficiency: 1.5, color: '#FFB020', previous: 'basic' })
})

CustomFurnaces.create('frost')
  .color('#80D0FF')
  .tier('ice', { speed: 1, display_name: 'Ice' })
